package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * A game engine. Creates and manages the game view, runs the main loop
 * and can show a rudimentary menu.
 */
public abstract class GameEngine implements Runnable, CommandListener {
	public static final Image logo = ImageLoader.loadImage("jalreto_media");
	
	/**
	 * No screen is painted.
	 */
	public final static byte STATE_START = 0;
	/**
	 * Main menu.
	 */
	public final static byte STATE_TITLE = 1;
	/**
	 * The key help screen is shown.
	 */
	public final static byte STATE_KEYS = 2;
	/**
	 * The help screen is shown.
	 */
	public final static byte STATE_HELP = 3;
	/**
	 * The highscore list is shown.
	 */
	public final static byte STATE_HIGHSCORES = 4;
	/**
	 * The message 'game over' is shown.
	 */
	public final static byte STATE_GAMEOVER = 5;
	/**
	 * The menu to enter the players name is shown.
	 */
	public final static byte STATE_NAME = 6;
	/**
	 * The actual game is running.
	 */
	public final static byte STATE_GAME = 7;

	/**
	 * The current phase (one of the above STATE_* constants).
	 */
	public byte state = STATE_TITLE;

	/**
	 * The next phase the game will switch into, when a timeout occurs
	 * or when a key was pressed.
	 */
	public byte nextState = STATE_KEYS;
	
	/**
	 * Time in milliseconds to elapse before the next phase starts 
	 * when a timeout is triggered.
	 */
	private long idleTimeout = 8000;
	
	/**
	 * Internal - timestamp when the current phase started.
	 */
	private long stateStartTime;
	
	/**
	 * Target duration of one loop iteration in milliseconds.
	 * Limits the game speed.
	 */
	private int frameDelay = 100;
	
	private Command startCommand = new Command("Start", Command.OK, 0);
	private Command pauseCommand = new Command("Pause", Command.BACK, 0);
	private Command resumeCommand = new Command("Resume", Command.BACK, 0);
	private Command quitCommand = new Command("Quit", Command.EXIT, 0);
	private Form scoreForm;
	private Command doneCommand = new Command("Done", Command.SCREEN, 1);
	private TextField nameField;
	public int score;
	private MIDlet midlet;
	
	/**
	 * The font used in menus.
	 */
	public static Font smallFont = Fonts.font;
	
	/**
	 * The font used for headlines.
	 */
	public static Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_LARGE);
	
	// cached values
	private static int smallLineHeight = smallFont.getHeight();
	private static int largeLineHeight = largeFont.getHeight();
	
	/**
	 * The game canvas.
	 */
	public Canvas canvas;
	
	/**
	 * <code>true</code> if the current game needs the highscore menu. 
	 * Set to <code>false</code> for games that are not driven by a highscore.
	 */
	public boolean highscoreEnabled;
	
	/**
	 * A bitfield set containing the game actions of the keys that are currently pressed.
	 */
	private int pressedKeys;
	
	/**
	 * delay is the frame time in milliseconds, e.g. 75 gives about 13 frames per second; highscore
	 * enables the name form and highscore screen.
	 */
	public GameEngine(MIDlet parent, int delay, boolean highscore) {
		this.midlet = parent;
		this.frameDelay = delay;
		this.highscoreEnabled = highscore;
		if (canvas == null) {
			try {
				if (Class.forName("com.nokia.mid.ui.FullCanvas") != null) {
					// Loaded by name so GameEngine holds no direct reference to FullCanvas;
					// Class.forName throws rather than returning null when a class is absent, and
					// the catch moves on to the next fallback.
					canvas = (Canvas) Class.forName("unnamed.NokiaCanvas").newInstance();
				}
			} catch (Exception ex) {
				System.out.println("NokiaUI not found.");
			}
		}
		if (canvas == null) {
			try {
				if (Class.forName("javax.microedition.lcdui.game.GameCanvas") != null) {
					canvas = (Canvas) Class.forName("unnamed.MenuCanvas2").newInstance();
				}
			} catch (Exception ex) {
				System.out.println("MIDP2 not found.");
			}
		}
		// Falls back to the plain GameCanvas when neither optional API loaded.
		if (canvas == null) {
			canvas = new GameCanvas();
		}
		((GameHost) canvas).setGame(this);
		((GameHost) canvas).setMidlet(parent);
		addCommand(startCommand);
		addCommand(quitCommand);
		setCommandListener(this);
		scoreForm = new Form("Congratulations");
		// Names are limited to 20 characters.
		nameField = new TextField("Your score is one of the 3 best. Enter your name:", "",
				20, TextField.ANY);
		scoreForm.append(nameField);
		scoreForm.addCommand(doneCommand);
		scoreForm.setCommandListener(this);
	}

	/**
	 * Adds a number to the current score.
	 * @param add the score to add
	 */
	public final void addScore(int add) {
		score = score + add;
	}

	/**
	 * Starts the engine thread.
	 */
	public final void start() {
		stateStartTime = System.currentTimeMillis();
		Thread t = new Thread(this);
		t.start();
	}

	/**
	 * Calls the paint method that belongs to the current state.
	 * Subclasses may implement these methods to customize the menu. 
	 */
	public final void paint(Graphics g) {
		// clear the screen unless the game is running
		if (state != STATE_GAME) {
			// paint the background in white.
			int oldColor = g.getColor();
			// The game paints its own full background, so only menu screens are cleared to white.
			g.setColor(0x00FFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(oldColor);
		}
		switch (state) {
		case STATE_TITLE:
			paintTitle(g);
			return;
		case STATE_KEYS:
			paintKeys(g);
			return;
		case STATE_HELP:
			paintHelp(g);
			return;
		case STATE_HIGHSCORES:
			paintHighscores(g);
			return;
		case STATE_GAMEOVER:
			paintGameOver(g);
			return;
		case STATE_NAME:
			// Repeats the switch made by setState on each paint while in this state.
			Display.getDisplay(midlet).setCurrent(scoreForm);
			return;
		case STATE_GAME:
			paintGame(g);
			return;
		}
	}
	
	/**
	 * Paints the title screen.
	 * @param g the graphics
	 */
	public abstract void paintTitle(Graphics g);
	
	/**
	 * Paints the key help screen.
	 * @param g the graphics
	 */
	public final void paintKeys(Graphics g) {
		g.setFont(largeFont);
		g.drawString("Keys", getWidth() / 2, largeFont.getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(smallFont);
		g.drawString("Fire", 0, 2 * smallFont.getHeight(), Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawString(getKeyName(getKeyCode(Canvas.FIRE)), getWidth(),
				2 * smallFont.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("Left", 0, 3 * smallFont.getHeight(), Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawString(getKeyName(getKeyCode(Canvas.LEFT)), getWidth(),
				3 * smallFont.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("Right", 0, 4 * smallFont.getHeight(), Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawString(getKeyName(getKeyCode(Canvas.RIGHT)), getWidth(),
				4 * smallFont.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("Up", 0, 5 * smallFont.getHeight(), Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawString(getKeyName(getKeyCode(Canvas.UP)), getWidth(),
				5 * smallFont.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
		g.drawString("Down", 0, 6 * smallFont.getHeight(), Graphics.BOTTOM
				| Graphics.LEFT);
		g.drawString(getKeyName(getKeyCode(Canvas.DOWN)), getWidth(),
				6 * smallFont.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	}
	
	/**
	 * Paints the help screen.
	 * @param g the graphics
	 */
	public abstract void paintHelp(Graphics g);
	
	/**
	 * Paints the highscore screen.
	 * @param g the graphics
	 */
	public final void paintHighscores(Graphics g) {
		HighScores scores = HighScores.getInstance();
		g.setFont(largeFont);
		g.drawString("Highscore", getWidth() / 2, largeFont.getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(smallFont);
		// print names
		for (int i = 0; i < 3; i++) {
			// Rows sit below the headline; row i has its bottom at largeLineHeight + (i + 1) *
			// smallLineHeight.
			g.drawString(scores.names[i],
					0,
					i * smallLineHeight + largeLineHeight + smallLineHeight,
					Graphics.BOTTOM | Graphics.LEFT);
		}
		// print scores
		char[] score = new char[6];
		// The same 6-character buffer is filled anew for each of the three scores.
		for (int i = 0; i < 3; i++) {
			HighScores.formatScore(scores.scores[i], score);
			g.drawChars(score, 0, 6, getWidth(),
					i * smallLineHeight + largeLineHeight + smallLineHeight,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
	}

	/**
	 * Paints the game over screen and adds a message, based on the current highscore.
	 * @param g the graphics
	 */
	public final void paintGameOver(Graphics g) {
		g.setFont(largeFont);
		g.drawString("Game over!", getWidth() / 2, largeFont.getHeight(),
				Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(smallFont);
		// Uses the same qualifies check that setState uses to choose STATE_NAME, so the message
		// matches the next screen.
		g.drawString(
				highscoreEnabled ? (HighScores.getInstance()
						.qualifies(score) ? "It's a Highscore!"
						: "Sorry, no highscore.") : "Please try again.", getWidth() / 2,
				2 * largeFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	/**
	 * Paints the action, also called game screen.
	 * @param g the graphics
	 */
	public abstract void paintGame(Graphics g);

	/**
	 * Called when a key was pressed - used to set a flag that belongs to
	 * this key.
	 * @param keyCode
	 */
	public final void keyPressed(int keyCode) {
		// One bit per game action, e.g. FIRE (8) sets bit 8; keys without an action set bit 0,
		// which still counts as pressed in run.
		pressedKeys |= 1 << getGameAction(keyCode);
	}

	/**
	 * Called when a key was released - used to reset a flag that belongs to
	 * this key.
	 * @param keyCode
	 */
	public final void keyReleased(int keyCode) {
		// Clears only this action's bit; other held keys stay set.
		pressedKeys &= ~(1 << getGameAction(keyCode));
	}

	/**
	 * Called when a key is repeated (held down).
	 * @param keyCode
	 */
	public final void keyRepeated(int keyCode) {
	}

	/**
	 * Advances the game by one frame while the game is running.
	 */
	public abstract void update();

	/**
	 * Called by the thread. Runs the update() method, reads the keys and
	 * requests a repaint, then sleeps the specified delay (so the
	 * game speed can be limited).
	 */
	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			// Commands change the state on the event thread; they wait until this frame's step is done.
			synchronized (this) {
				if (state == STATE_GAME) {
					update();
				} else if (state != STATE_NAME){
					// Outside the game, any key or 8 seconds on one screen moves on to nextState; the
					// name form is excluded so it waits for Done.
					if (System.currentTimeMillis() - stateStartTime > idleTimeout
							|| getPressedKeys() > 0) {
						advanceState();
					}
				}
			}
			repaintAll();
			try {
				// Sleeps the rest of the frame budget, e.g. a 75 ms delay minus 20 ms of work
				// gives 55 ms; an overrun frame sleeps 0.
				long remaining = frameDelay - (System.currentTimeMillis() - start);
				Thread.sleep(remaining > 0 ? remaining : 0);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Changes the game phase and resets the key flags.
	 * 
	 * @param phase the new phase
	 */
	public final void setState(byte phase) {
		stateStartTime = System.currentTimeMillis();
		// Clearing keys keeps a held key from skipping the screen just entered.
		pressedKeys = 0;
		state = phase;
		switch (phase) {
		case STATE_START:
			// STATE_START leads to itself, so it stays parked until something sets another state.
			nextState = STATE_START;
			return;
		case STATE_GAMEOVER:
			removeCommand(resumeCommand);
			removeCommand(pauseCommand);
			removeCommand(startCommand);
			// With highscores on, Start and Quit come back only once the highscore screen is reached.
			if (highscoreEnabled) {
				if (HighScores.getInstance().qualifies(score)) {
					nextState = STATE_NAME;
				} else {
					nextState = STATE_HIGHSCORES;
				}
			} else {
				nextState = STATE_TITLE;
				addCommand(startCommand);
				addCommand(quitCommand);
			}
			return;
		case STATE_TITLE:
			nextState = STATE_KEYS;
			return;
		case STATE_KEYS:
			nextState = STATE_HELP;
			return;
		case STATE_HELP:
			if (highscoreEnabled) {
				nextState = STATE_HIGHSCORES;
			} else {
				nextState = STATE_TITLE;
			}
			return;
		case STATE_HIGHSCORES:
			// Restores Start and Quit, which were removed when play began or the game ended.
			addCommand(startCommand);
			addCommand(quitCommand);
			nextState = STATE_TITLE;
			return;
		case STATE_NAME:
			Display.getDisplay(midlet).setCurrent(scoreForm);
			return;
		}
	}
	
	/**
	 * Changes the state to next value. <code>nextState</code> can be changed
	 * by calling setState().
	 */
	public final void advanceState() {
		setState(nextState);
	}

	/**
	 * Executes a command. If the call was from the game canvas the game
	 * is paused or resumed - otherwise the menu commands.
	 * 
	 * @param c
	 * @param displayable
	 */
	public synchronized final void commandAction(Command c, Displayable displayable) {
		// Clears keys so the key that chose the command does not leak into the next state.
		pressedKeys = 0;
		if (displayable == canvas) {
			if (c == startCommand) {
				setState(STATE_GAME);
				removeCommand(resumeCommand);
				removeCommand(startCommand);
				removeCommand(quitCommand);
				addCommand(pauseCommand);
				// Only Start calls restart and resets score, lives and level; Pause and Resume
				// keep the game's fields.
				restart();
				System.gc();
			} else if (c == pauseCommand) {
				// Pausing shows the title menu; the idle timeout then cycles the menu screens
				// while Resume stays available.
				setState(STATE_TITLE);
				removeCommand(pauseCommand);
				addCommand(startCommand);
				addCommand(resumeCommand);
				addCommand(quitCommand);
				System.gc();
			} else if (c == resumeCommand) {
				setState(STATE_GAME);
				removeCommand(startCommand);
				removeCommand(resumeCommand);
				removeCommand(quitCommand);
				addCommand(pauseCommand);
				System.gc();
			} else if (c == quitCommand) {
				midlet.notifyDestroyed();
			}
		} else if (displayable == scoreForm && c == doneCommand) {
			// Saves the entered name, then returns to the canvas on the highscore screen.
			HighScores.getInstance().addScore(score, nameField.getString());
			Display.getDisplay(midlet).setCurrent(canvas);
			setState(STATE_HIGHSCORES);
		}
	}
	
	public abstract void restart();

	/**
	 * Returns the pressed keys set.
	 * 
	 * @return the pressed keys
	 */
	public final int getPressedKeys() {
		return pressedKeys;
	}

	public final void addCommand(Command c) {
		canvas.addCommand(c);
	}
	
	public final int getGameAction(int keyCode) {
		return canvas.getGameAction(keyCode);
	}
	
	public final int getHeight() {
		return canvas.getHeight();
	}
	
	public final int getKeyCode(int gameAction) {
		return canvas.getKeyCode(gameAction);
	}
	
	public final String getKeyName(int keyCode) {
		return canvas.getKeyName(keyCode);
	}
	
	public final int getWidth() {
		return canvas.getWidth();
	}
	
	public final void removeCommand(Command c) {
		canvas.removeCommand(c);
	}
	
	public final void setCommandListener(CommandListener cl) {
		canvas.setCommandListener(cl);
	}
	
	public final void repaintAll() {
		repaint(0, 0, canvas.getWidth(), canvas.getHeight());
	}
	
	public final void repaint(int x, int y, int width, int height) {
		// Nothing repaints in STATE_START, which NokiaCanvas and MenuCanvas2 use while their menu
		// list is on screen.
		if (state != STATE_START) {
			canvas.repaint(x, y, width, height);
		}
	}
}
