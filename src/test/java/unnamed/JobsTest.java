/*
 * Drives the running MIDlet through Phone's shared static game and display: key events are called
 * straight on the canvas, commands go through the canvas's soft-key list on the display's serial
 * queue, and each expected change is polled with waitFor and then read from a Recorder paint. All
 * tests share one game and run in no fixed order, so those that play first reach a known start
 * through newGame or gameOver. Private engine fields are read and written by name through get and
 * set, so renaming one of those fields breaks these tests.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Arrays;
import java.util.Collections;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** The jobs on a MIDP 2 phone without the Nokia API. */
public class JobsTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		// start() launches the MIDlet only while Phone.midlet is still null, so every test class
		// in the same JVM shares this one phone.
		start();
	}

	@Test
	public void startShowsTitleWithVersion() throws Exception {
		waitFor(() -> display().getCurrent() == game.canvas);
		Recorder r = new Recorder();
		// Paints the title straight into a Recorder rather than through the canvas, so the check
		// holds whatever state the game is in by now.
		game.paintTitle(r);
		assertTrue(r.texts.keySet().containsAll(Arrays.asList("Spoot!", "v1.0.0")));
		assertTrue(r.images.contains(GameEngine.logo));
	}

	@Test
	public void menuScreensMoveOnAfterEightSecondsOrAnyKey() throws Exception {
		game.setState(GameEngine.STATE_TITLE);
		// No key is pressed here: the title screen moves on by itself, and waitFor allows up to 15
		// s for it.
		waitFor(() -> game.state == GameEngine.STATE_KEYS);
		// The key names come from the canvas's own codes for FIRE and DOWN, so the expected texts
		// follow the device's key map.
		assertTrue(screen().texts.keySet().containsAll(Arrays.asList("Keys", "Fire", "Left", "Right", "Up", "Down",
				game.getKeyName(game.getKeyCode(Canvas.FIRE)), game.getKeyName(game.getKeyCode(Canvas.DOWN)))));
		anyKey(GameEngine.STATE_HELP);
		assertTrue(screen().texts.containsKey("Help"));
		anyKey(GameEngine.STATE_HIGHSCORES);
		Recorder r = screen();
		// formatScore fills this six-char buffer zero-padded, so a score of 3050 is looked for as
		// "003050".
		char[] digits = new char[6];
		for (int i = 0; i < 3; i++) {
			HighScores.formatScore(HighScores.getInstance().scores[i], digits);
			assertTrue(r.texts.containsKey(HighScores.getInstance().names[i]));
			assertTrue(r.texts.containsKey(new String(digits)));
		}
		anyKey(GameEngine.STATE_TITLE);
	}

	/**
	 * The key is released only after the state has moved, so no key stays held for the next step
	 * or test.
	 */
	private static void anyKey(byte next) throws Exception {
		key("keyPressed", Canvas.KEY_NUM1);
		waitFor(() -> game.state == next);
		key("keyReleased", Canvas.KEY_NUM1);
	}

	@Test
	public void startCommandBeginsANewGame() throws Exception {
		newGame();
		FrameSprite ship = (FrameSprite) get(game, "ship");
		assertEquals(3, get(game, "lives"));
		assertEquals(1, get(game, "level"));
		assertEquals(0, game.score);
		// A new game puts the ship at the horizontal centre, standing on the bottom edge.
		assertEquals(game.getWidth() / 2, ship.x);
		assertEquals(game.getHeight() - ship.height, ship.y);
		// Waits for the level banner before recording, then expects the score "0", three life
		// icons and at least one drawn line.
		waitFor(() -> screen().texts.containsKey("Level: 1"));
		Recorder r = screen();
		assertTrue(r.texts.containsKey("0"));
		assertEquals(3, Collections.frequency(r.images, get(game, "lifeIcon")));
		assertFalse(r.points.isEmpty());
	}

	@Test
	public void playMovesShipFiresOnceAndKillsEnemies() throws Exception {
		newGame();
		FrameSprite ship = (FrameSprite) get(game, "ship");
		FrameSprite beam = (FrameSprite) get(game, "beam");
		int y = ship.y;
		key("keyPressed", game.getKeyCode(Canvas.DOWN));
		frames(3);
		key("keyReleased", game.getKeyCode(Canvas.DOWN));
		// The ship already stands on the bottom edge after newGame, so three frames of DOWN must
		// not move it.
		assertEquals("kept on screen", y, ship.y);
		// Each row is a key, the expected sign of the x change and that of the y change; UP, for
		// example, leaves x alone and lowers y.
		for (int[] d : new int[][] {{Canvas.UP, 0, -1}, {Canvas.LEFT, -1, 0}, {Canvas.RIGHT, 1, 0}}) {
			int x0 = ship.x, y0 = ship.y;
			key("keyPressed", game.getKeyCode(d[0]));
			waitFor(() -> ship.x != x0 || ship.y != y0);
			key("keyReleased", game.getKeyCode(d[0]));
			assertEquals(d[1], Integer.signum(ship.x - x0));
			assertEquals(d[2], Integer.signum(ship.y - y0));
			// Only one axis moves, so this checks that the ship moves in whole steps of 4 pixels.
			assertEquals(0, (ship.x - x0 + ship.y - y0) % 4);
		}
		key("keyPressed", game.getKeyCode(Canvas.FIRE));
		waitFor(() -> beam.visible);
		waitFor(() -> !beam.visible);
		frames(3);
		// Fire is still held through these three frames, so a second beam would mean more than one
		// shot per press.
		assertFalse("once per press", beam.visible);
		key("keyReleased", game.getKeyCode(Canvas.FIRE));
		frames(2);

		// A kill adds 10, as RulesTest shows, so 990 becomes 1000 and crosses the threshold,
		// taking lives from 3 to 4.
		game.score = 990;
		shoot();
		assertTrue(game.score >= 1000);
		assertEquals("a life every 1000 points", 4, get(game, "lives"));
		waitFor(() -> screen().images.contains(get(game, "smallExplosionIcon")));
		set(game, "kills", 9);
		shoot();
		waitFor(() -> (Integer) get(game, "level") == 2);
		assertEquals("10 x level enemies", 20, ((Enemy[]) get(game, "enemies")).length);
	}

	/** Puts the first enemy of the level still flying into the beam and fires until it is hit. */
	private static void shoot() throws Exception {
		FrameSprite beam = (FrameSprite) get(game, "beam");
		// The lambda returns null until a visible enemy exists, so waitFor keeps polling instead
		// of failing at once.
		Enemy e = waitFor(() -> {
			for (Enemy f : (Enemy[]) get(game, "enemies")) if (f != null && f.visible) return f;
			return null;
		});
		e.setPosition(beam.x - 7, 20);
		key("keyPressed", game.getKeyCode(Canvas.FIRE));
		waitFor(() -> !e.visible);
		// Release and two frames make the next fire a fresh press, since firing counts once per
		// press.
		key("keyReleased", game.getKeyCode(Canvas.FIRE));
		frames(2);
	}

	/** Waits for n frames of play. */
	private static void frames(int n) throws Exception {
		// levelBannerTimer serves as a frame counter: it is read once, and the wait ends when it
		// has dropped by at least n, for example from 40 to 37 for n = 3.
		int banner = (Integer) get(game, "levelBannerTimer");
		waitFor(() -> (Integer) get(game, "levelBannerTimer") <= banner - n);
	}

	/** Puts the first enemy of the level onto the ship. */
	private static void hit() throws Exception {
		FrameSprite ship = (FrameSprite) get(game, "ship");
		// Waits for a negative deathTimer, meaning no death is under way, before taking
		// enemies[0]; the offset of 4 pixels up and left makes it overlap the ship.
		Enemy e = waitFor(() -> (Integer) get(game, "deathTimer") < 0 ? ((Enemy[]) get(game, "enemies"))[0] : null);
		e.setPosition(ship.x - 4, ship.y - 4);
	}

	@Test
	public void hitCostsALifeAndReplaysLevelUntilGameOver() throws Exception {
		newGame();
		hit();
		waitFor(() -> (Integer) get(game, "lives") == 2);
		waitFor(() -> screen().images.contains(get(game, "explosionIcon")));
		waitFor(() -> (Integer) get(game, "deathTimer") < 0);
		// After the death the level is replayed, not advanced: it is still 1 and its kills are
		// back to 0.
		assertEquals(1, get(game, "level"));
		assertEquals(0, get(game, "kills"));
		gameOver(game.score);
		assertTrue(screen().texts.containsKey("Game over!"));
	}

	/** Plays on to the end with the score given: the last life is lost. */
	private static void gameOver(int score) throws Exception {
		// Starts play only if needed; lives at 0 and the score are set first, so the next hit ends
		// the game with that score.
		if (game.state != GameEngine.STATE_GAME) newGame();
		set(game, "lives", 0);
		game.score = score;
		hit();
		waitFor(() -> game.state == GameEngine.STATE_GAMEOVER);
	}

	@Test
	public void highscoreEntryRanksNameOrGoesStraightToHighscores() throws Exception {
		// A score equal to the top entry qualifies, and a tie ranks above the older entry, so the
		// name entered here must land in first place.
		gameOver(HighScores.getInstance().scores[0]);
		assertTrue(screen().texts.containsKey("It's a Highscore!"));
		anyKey(GameEngine.STATE_NAME);
		Form form = waitFor(() -> display().getCurrent() instanceof Form ? (Form) display().getCurrent() : null);
		TextField name = (TextField) form.get(0);
		assertEquals(20, name.getMaxSize());
		name.setString("ACE");
		Command done = (Command) get(game, "doneCommand");
		// The Done command is sent on the display's serial queue, as a phone delivers commands.
		display().callSerially(() -> game.commandAction(done, form));
		waitFor(() -> game.state == GameEngine.STATE_HIGHSCORES && display().getCurrent() == game.canvas);
		assertEquals("ACE", HighScores.getInstance().names[0]);
		assertEquals(game.score, HighScores.getInstance().scores[0]);

		// Twenty points below third place does not qualify, so any key leads straight to the
		// highscores with the canvas still shown.
		gameOver(HighScores.getInstance().scores[2] - 20);
		assertTrue(screen().texts.containsKey("Sorry, no highscore."));
		anyKey(GameEngine.STATE_HIGHSCORES);
		assertSame(game.canvas, display().getCurrent());
	}

	@Test
	public void highscoresAreKeptInRecordStore() throws Exception {
		HighScores.getInstance();
		RecordStore.deleteRecordStore("scores");
		// newHighScores builds a new instance that reads the store, here just deleted, and so gets
		// the defaults below.
		HighScores fresh = newHighScores();
		assertArrayEquals(new String[] {"LAU", "RAG", "NES"}, fresh.names);
		assertArrayEquals(new int[] {3000, 1000, 0}, fresh.scores);
		// 2000 ranks between 3000 and 1000, which pushes the 0 out. The next instance reads that
		// back, so addScore has written the store.
		fresh.addScore(2000, "BOB");
		HighScores nextRun = newHighScores();
		assertArrayEquals(new String[] {"LAU", "BOB", "RAG"}, nextRun.names);
		assertArrayEquals(new int[] {3000, 2000, 1000}, nextRun.scores);
		RecordStore store = RecordStore.openRecordStore("scores", false);
		// The store holds three records, one for each rank.
		assertEquals(3, store.getNumRecords());
		store.closeRecordStore();
	}

	@Test
	public void pauseGoesToMenusAndResumeKeepsTheGame() throws Exception {
		newGame();
		game.score = 120;
		Object lives = get(game, "lives"), level = get(game, "level");
		choose("Pause");
		waitFor(() -> game.state == GameEngine.STATE_TITLE && display().getCurrent() == game.canvas);
		List menu = menu();
		// The canvas appends Back after the game's own commands.
		assertEquals(Arrays.asList("Start", "Resume", "Quit", "Back"), labels(menu));
		// Resume must keep the score, lives and level, while Start further down clears the score
		// to 0.
		choose(menu, "Resume");
		waitFor(() -> game.state == GameEngine.STATE_GAME);
		assertEquals(120, game.score);
		assertEquals(lives, get(game, "lives"));
		assertEquals(level, get(game, "level"));
		choose("Pause");
		choose("Start");
		waitFor(() -> game.state == GameEngine.STATE_GAME);
		assertEquals(0, game.score);
	}

	static java.util.List<String> labels(List menu) {
		java.util.List<String> labels = new java.util.ArrayList<>();
		for (int i = 0; i < menu.size(); i++) labels.add(menu.getString(i));
		return labels;
	}

	@Test
	public void hostPauseAndStartShowCanvasAndStartOver() throws Exception {
		newGame();
		game.score = 300;
		choose("Pause");
		MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
		access.pauseApp();
		// Another screen is current while the MIDlet is paused; startApp must show the canvas
		// again and start over with score 0, 3 lives and level 1.
		display().setCurrent(new Form("Call"));
		access.startApp();
		waitFor(() -> display().getCurrent() == game.canvas);
		assertEquals(0, game.score);
		assertEquals(3, get(game, "lives"));
		assertEquals(1, get(game, "level"));
	}

	@Test
	public void midp2CanvasIsFullScreenWithSoftKeyMenu() throws Exception {
		assertEquals(MenuCanvas2.class, game.canvas.getClass());
		// The full-screen canvas is expected to report a height of 220.
		assertEquals(220, game.getHeight());
		softKeyMenuRunsCommands();
	}

	/** The soft-key menu: the red hint, the list of commands plus Back, Back and a chosen command. */
	static void softKeyMenuRunsCommands() throws Exception {
		newGame();
		choose("Pause");
		waitFor(() -> game.state == GameEngine.STATE_TITLE && display().getCurrent() == game.canvas);
		// The Recorder keeps each string's colour, so this checks that the Menu hint is drawn in
		// red.
		assertEquals(Integer.valueOf(0xFF0000), screen().texts.get("Menu"));
		List menu = menu();
		// While the list is shown, the game waits in STATE_START; Back must restore the saved
		// title state and forward no command.
		assertEquals(GameEngine.STATE_START, game.state);
		assertEquals(Arrays.asList("Start", "Resume", "Quit", "Back"), labels(menu));
		choose(menu, "Back");
		waitFor(() -> game.state == GameEngine.STATE_TITLE && display().getCurrent() == game.canvas);
		choose("Start");
		waitFor(() -> game.state == GameEngine.STATE_GAME && game.score == 0);
	}

	@Test
	public void plainCanvasHandsPaintAndKeysToGame() throws Exception {
		newGame();
		// This GameCanvas is never put on the display; it is only called directly.
		GameCanvas plain = new GameCanvas();
		plain.setGame(game);
		FrameSprite ship = (FrameSprite) get(game, "ship");
		int y = ship.y;
		plain.keyPressed(game.getKeyCode(Canvas.UP));
		waitFor(() -> ship.y < y);
		plain.keyReleased(game.getKeyCode(Canvas.UP));
		Recorder r = new Recorder();
		plain.paint(r);
		assertTrue(r.images.contains(get(game, "lifeIcon")));
		// A key code with no game action must give 0.
		assertEquals(0, plain.getGameAction(-1234));
	}
}
