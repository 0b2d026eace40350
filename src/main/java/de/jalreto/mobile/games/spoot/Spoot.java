/*
 * MIDlet entry point that puts the game's canvas on screen at every start; when startApp follows
 * pauseApp, the game is restarted instead of continued.
 */
package de.jalreto.mobile.games.spoot;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.SpaceGame;

public class Spoot extends MIDlet {
	public SpaceGame game = new SpaceGame(this);
	public boolean paused = false;
	
	public final void pauseApp() {
		paused = true;
	}
	
	public final void destroyApp(boolean unconditional) {
	}
	
	public final void startApp() {
		Display display = Display.getDisplay(this);
		display.setCurrent(game.canvas);
		if (paused) game.restart();
		paused = false;
	}
}
