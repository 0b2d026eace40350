/*
 * Checks the single rules the game's jobs rest on by calling sprites, lists, highscores, the
 * explosion, snow and enemies directly, with no key events or commands. The phone is started first
 * because HighScores reads the MIDlet's record store and SpaceGame is built on the running MIDlet.
 * The enemy checks use a second SpaceGame, so the running game's score and lives are left as they
 * were.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the jobs rest on: sprites, sprite lists, highscores, explosions, snow, enemies. */
public class RulesTest {
	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void frameSpriteCutsSheetIntoCellsRowByRow() {
		// A 30×18 sheet cut into 15×9 cells has 2 columns and 2 rows, so frames 0 to 3 run left to
		// right and then down.
		FrameSprite s = new FrameSprite(Image.createImage(30, 18), 15, 9);
		assertArrayEquals(new int[] {0, 15, 0, 15}, s.frameX);
		assertArrayEquals(new int[] {0, 0, 9, 9}, s.frameY);
		s.setFrame(3);
		// Stepping on from the last frame, 3, wraps back to frame 0.
		s.nextFrame();
		assertEquals(0, s.frameIndex);
		for (int frame : new int[] {-1, 4}) {
			try {
				s.setFrame(frame);
				fail();
			} catch (IndexOutOfBoundsException expected) {
			}
		}
		try {
			// A width of 31 does not divide into 15-pixel cells, so the constructor must reject
			// it.
			new FrameSprite(Image.createImage(31, 18), 15, 9);
			fail("a sheet that does not divide into whole cells");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void frameSpritesCollideByHitBoxes() {
		FrameSprite a = new FrameSprite(Image.createImage(10, 10));
		FrameSprite b = new FrameSprite(Image.createImage(10, 10));
		// 10×10 sprites at 0,0 and 9,9 share one pixel. At 10,0, b starts exactly where a ends, so
		// touching edges do not count.
		b.setPosition(9, 9);
		assertTrue(a.collidesWith(b));
		b.setPosition(10, 0);
		assertFalse("edges only touch", a.collidesWith(b));
		// a's hit box becomes 0..5, so b at 5,4 starts on the box's far edge and misses, while at
		// 4,4 it overlaps. The check from b's side uses a's box too.
		a.setHitBox(0, 0, 5, 5);
		b.setPosition(5, 4);
		assertFalse(a.collidesWith(b));
		b.setPosition(4, 4);
		assertTrue(b.collidesWith(a));
		// An invisible sprite collides with nothing, from either side.
		b.visible = false;
		assertFalse(a.collidesWith(b));
		assertFalse(b.collidesWith(a));
	}

	@Test
	public void spriteListMovesAddedSpriteToEndAndStepsUpdatables() {
		final java.util.List<Sprite> painted = new ArrayList<>();
		class Item extends Sprite implements Updatable {
			int steps;

			Item() {
				super(1, 1);
			}

			public void paint(Graphics g) {
				painted.add(this);
			}

			public void step() {
				steps++;
			}
		}
		Item a = new Item(), b = new Item(), c = new Item(), d = new Item(), e = new Item();
		SpriteList list = new SpriteList();
		// a is added twice, yet the list keeps one entry and moves it to the end. draw paints from
		// the end back, so a comes first and b last.
		for (Item item : new Item[] {a, b, c, d, e, a}) list.add(item);
		list.draw(new Recorder(), 0, 0);
		assertEquals("back to front, each once", Arrays.asList(a, e, d, c, b), painted);
		list.updateAll();
		// Each item is stepped exactly once, the twice-added a included.
		for (Item item : new Item[] {a, b, c, d, e}) assertEquals(1, item.steps);
		list.remove(c);
		painted.clear();
		list.draw(new Recorder(), 0, 0);
		assertEquals(Arrays.asList(a, e, d, b), painted);
		list.clear();
		painted.clear();
		list.draw(new Recorder(), 0, 0);
		assertTrue(painted.isEmpty());
	}

	@Test
	public void highScoresFormatQualifyWithTiesAndRank() throws Exception {
		char[] digits = new char[6];
		// Scores are zero-padded to six digits, and 999999 fills all six.
		HighScores.formatScore(3050, digits);
		assertEquals("003050", new String(digits));
		HighScores.formatScore(999999, digits);
		assertEquals("999999", new String(digits));
		HighScores h = newHighScores();
		h.names = new String[] {"A", "B", "C"};
		h.scores = new int[] {300, 200, 100};
		// A score qualifies when it is at least the lowest entry, 100 here.
		assertTrue(h.qualifies(100));
		assertFalse(h.qualifies(99));
		// The new 200 ties B's and goes above it, which pushes C out.
		h.addScore(200, "D");
		assertArrayEquals(new String[] {"A", "D", "B"}, h.names);
		assertArrayEquals(new int[] {300, 200, 200}, h.scores);
		// 50 is below every entry, so the table stays as it was.
		h.addScore(50, "E");
		assertArrayEquals(new String[] {"A", "D", "B"}, h.names);
	}

	@Test
	public void explosionPlaysOnceThenRemovesItself() {
		SpriteList list = new SpriteList();
		// The explosion gets its list so that it can take itself out. Placed at 20,20, it reports
		// x 18.
		AnimatedSprite s = new AnimatedSprite(list, Image.createImage(16, 16), 20, 20);
		list.add(s);
		assertEquals(18, s.x);
		for (int i = 1; i < 16; i++) {
			list.updateAll();
			assertEquals(i, s.frameIndex);
		}
		Recorder r = new Recorder();
		list.draw(r, 0, 0);
		assertEquals(1, r.images.size());
		// The update after frame 15 removes the sprite, so the next draw paints no image.
		list.updateAll();
		r = new Recorder();
		list.draw(r, 0, 0);
		assertTrue(r.images.isEmpty());
	}

	@Test
	public void snowMovesDownOneRowEachStep() {
		SnowEffect snow = new SnowEffect(10, 200);
		Recorder before = new Recorder(), after = new Recorder();
		snow.paint(before);
		snow.step();
		snow.paint(after);
		java.util.List<String> moved = new ArrayList<>();
		for (String p : before.points) {
			int x = Integer.parseInt(p.split(",")[0]), y = Integer.parseInt(p.split(",")[1]);
			// A flake from before at 3,50 is expected at 3,51 afterwards. Flakes at row 199 or
			// lower are not followed, and row-0 flakes after the step are dropped before
			// comparing.
			if (y < 199) moved.add(x + "," + (y + 1));
		}
		after.points.removeIf(p -> p.endsWith(",0"));
		assertFalse(moved.isEmpty());
		assertEquals(moved, after.points);
	}

	@Test
	public void enemyBouncesComesBackAtTopAndMeetsBeamAndShip() throws Exception {
		// A second game, so that the running one is not touched.
		SpaceGame other = new SpaceGame(midlet);
		FrameSprite ship = new FrameSprite(Image.createImage(8, 8));
		FrameSprite beam = new FrameSprite(Image.createImage(1, 20));
		ship.visible = false;
		beam.visible = false;
		Enemy e = new Enemy(other, ship, beam);
		set(e, "direction", -2);
		e.setPosition(0, 50);
		e.step();
		e.step();
		assertEquals("bounced at the left side", 0, e.x);
		assertEquals(54, e.y);
		// Placed one height below the bottom, it is put back at y -10 on the next step.
		e.setPosition(10, other.getHeight() + e.height);
		e.step();
		assertEquals("back at the top", -10, e.y);

		beam.visible = true;
		// A visible beam overlapping the enemy hides it and adds 10 to the new game's score.
		beam.setPosition(e.x + 5, e.y - 5);
		e.step();
		assertFalse(e.visible);
		assertEquals(10, other.score);

		beam.visible = false;
		ship.visible = true;
		Enemy f = new Enemy(other, ship, beam);
		f.setPosition(40, 40);
		// The ship 6 pixels below f overlaps it, so one step hides f and costs one life.
		ship.setPosition(40, 46);
		int lives = (Integer) get(other, "lives");
		f.step();
		assertFalse(f.visible);
		assertEquals(lives - 1, get(other, "lives"));
	}
}
