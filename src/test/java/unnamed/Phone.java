package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarFile;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import de.jalreto.mobile.games.spoot.Spoot;

/**
 * Starts the built MIDlet once per test JVM in MicroEmulator's headless device, as a phone starts
 * it, and drives it the way the phone does: key events and command lists on its canvas.
 */
final class Phone {
	static Spoot midlet;
	static SpaceGame game;

	static synchronized Spoot start() throws Exception {
		if (midlet == null) {
			// The MIDlet's attributes, as the jar's manifest gives them.
			final File jad = File.createTempFile("spoot", ".jad");
			try (JarFile jar = new JarFile("target/spoot.jar")) {
				Files.copy(jar.getInputStream(jar.getEntry("META-INF/MANIFEST.MF")), jad.toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			new Thread(() -> Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--rms", "memory",
					"--appclassloader", "system", Spoot.class.getName()})).start();
			midlet = waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Spoot
					? (Spoot) MIDletBridge.getCurrentMIDlet() : null);
			game = waitFor(() -> midlet.game);
			// Display.getDisplay makes a Display when the MIDlet has none yet: the MIDlet's startApp
			// must make its own first.
			waitFor(() -> MIDletBridge.getMIDletContext(midlet) != null
					&& MIDletBridge.getMIDletAccess(midlet).getDisplayAccess() != null);
			waitFor(() -> display().getCurrent() == game.canvas);
			// The tests' own record store calls go to the MIDlet's store.
			MIDletBridge.setThreadMIDletContext(MIDletBridge.getMIDletContext(midlet));
		}
		return midlet;
	}

	/** Polls until the value is neither null nor false, for at most 15 s. */
	static <T> T waitFor(Callable<T> value) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < deadline) {
			T t = value.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	static Display display() {
		return Display.getDisplay(midlet);
	}

	/** Calls keyPressed or keyReleased on the current canvas, as the phone does. */
	static void key(String event, int keyCode) throws Exception {
		game.canvas.getClass().getMethod(event, int.class).invoke(game.canvas, keyCode);
	}

	/** Opens the command list with the left soft key. */
	static List menu() throws Exception {
		key("keyPressed", -6);
		return waitFor(() -> display().getCurrent() instanceof List ? (List) display().getCurrent() : null);
	}

	static void choose(String label) throws Exception {
		choose(menu(), label);
	}

	static void choose(List menu, String label) throws Exception {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(label)) menu.setSelectedIndex(i, true);
		}
		// Commands come on the phone's event thread, between paints.
		Display display = display();
		display.callSerially(() -> ((CommandListener) game.canvas).commandAction(List.SELECT_COMMAND, menu));
		// Quit leaves no MIDlet to show anything.
		waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null || display.getCurrent() != menu);
	}

	/** Starts a new game from the menu screens; the Highscore screen always offers Start. */
	static void newGame() throws Exception {
		display().setCurrent(game.canvas);
		waitFor(() -> display().getCurrent() == game.canvas);
		if (game.state == GameEngine.STATE_GAME) choose("Pause");
		else game.setState(GameEngine.STATE_HIGHSCORES);
		choose("Start");
		waitFor(() -> game.state == GameEngine.STATE_GAME && display().getCurrent() == game.canvas);
	}

	/** A HighScores made as on the next run of the MIDlet: it reads record store "scores". */
	static HighScores newHighScores() throws Exception {
		java.lang.reflect.Constructor<HighScores> c = HighScores.class.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	/** What the canvas paints now: each string drawn, with its colour. */
	static Recorder screen() throws Exception {
		Recorder r = new Recorder();
		game.canvas.getClass().getMethod("paint", Graphics.class).invoke(game.canvas, r);
		return r;
	}

	/** A Graphics that keeps the strings, images and points drawn instead of drawing them. */
	static final class Recorder extends Graphics {
		final Map<String, Integer> texts = new HashMap<>();
		final java.util.List<Image> images = new java.util.ArrayList<>();
		final java.util.List<String> points = new java.util.ArrayList<>();
		int color;

		public void drawString(String s, int x, int y, int anchor) { texts.put(s, color); }
		public void drawChars(char[] c, int offset, int length, int x, int y, int anchor) {
			texts.put(new String(c, offset, length), color);
		}
		public void drawImage(Image image, int x, int y, int anchor) { images.add(image); }
		public void drawLine(int x1, int y1, int x2, int y2) { points.add(x1 + "," + y1); }
		public void setColor(int rgb) { color = rgb; }
		public int getColor() { return color; }
		public void fillRect(int x, int y, int w, int h) { }
		public void setFont(Font font) { }
		public void setClip(int x, int y, int w, int h) { }
		public void translate(int x, int y) { }
		public int getClipX() { return 0; }
		public int getClipY() { return 0; }
		public int getClipWidth() { return 1000; }
		public int getClipHeight() { return 1000; }
	}
}
