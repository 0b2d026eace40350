/*
 * Full-screen Nokia canvas that keeps its own list of commands in place of native command buttons.
 * Adding a command shows a red "Menu" hint for ten seconds. A soft key opens a List of the command
 * labels plus "Back", and non-soft keys go to the engine. While that list is shown, the engine
 * sits in STATE_START so it does not repaint. Choosing an entry restores the saved state and
 * passes the chosen command to the listener as though it came from this canvas.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class NokiaCanvas extends FullCanvas implements GameHost, CommandListener {
	private GameEngine engine;
	private CommandListener listener;
	private Vector commands = new Vector();
	private MIDlet midlet;
	private long menuHintUntil;
	private byte savedState;

	public NokiaCanvas() {
	}

	public final void addCommand(Command c) {
		if (!commands.contains(c)) {
			commands.addElement(c);
		}
		// Every call restarts the 10 * 1000 ms hint window, even when the command is already
		// present.
		menuHintUntil = System.currentTimeMillis() + 10 * 1000;
	}

	public final void removeCommand(Command c) {
		commands.removeElement(c);
	}

	public final void setCommandListener(CommandListener cl) {
		listener = cl;
	}

	public final void setGame(GameEngine game) {
		engine = game;
	}

	public final void setMidlet(MIDlet midlet) {
		this.midlet = midlet;
	}

	public final void paint(Graphics g) {
		engine.paint(g);
		if (System.currentTimeMillis() < menuHintUntil) {
			int oldColor = g.getColor();
			g.setColor(0x00FF0000);
			g.drawString("Menu", 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
			g.setColor(oldColor);
		}
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == FullCanvas.KEY_SOFTKEY1
				|| keyCode == FullCanvas.KEY_SOFTKEY2
				|| keyCode == FullCanvas.KEY_SOFTKEY3) {
			if (commands.size() > 0) {
				List menu = new List("Menu", List.IMPLICIT);
				for (int i = 0; i < commands.size(); i++) {
					menu.append(((Command) commands.elementAt(i)).getLabel(), null);
				}
				menu.append("Back", null);
				menu.setCommandListener(this);
				Display.getDisplay(midlet).setCurrent(menu);
				// The state must be saved before setState(STATE_START) overwrites it;
				// commandAction restores it from savedState.
				savedState = engine.state;
				engine.setState(GameEngine.STATE_START);
			}
		} else {
			engine.keyPressed(keyCode);
		}
	}

	public final void keyReleased(int keyCode) {
		engine.keyReleased(keyCode);
	}

	public final void keyRepeated(int keyCode) {
		engine.keyRepeated(keyCode);
	}

	public final void commandAction(Command c, Displayable displayable) {
		// The saved state is restored before the command is forwarded, so any state change made by
		// the listener, such as Start switching to STATE_GAME, is the one that remains.
		engine.setState(savedState);
		Display.getDisplay(midlet).setCurrent(this);
		List menu = (List) displayable;
		// "Back" was appended after all commands, so its index equals commands.size(). For
		// example, with two commands Back is index 2; it fails this test and only returns to the
		// canvas.
		if (menu.getSelectedIndex() < commands.size()) {
			c = (Command) commands.elementAt(menu.getSelectedIndex());
			if (listener != null) {
				listener.commandAction(c, this);
			}
		}
	}

	public final int getGameAction(int keyCode) {
		// key codes without a game action yield 0
		try {
			return super.getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}
}
