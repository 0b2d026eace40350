/*
 * Stand-in for the Nokia UI API's FullCanvas, which Nokia phones provide and no package registry
 * serves: a full screen Canvas with the soft key codes that unnamed.NokiaCanvas reads. It is
 * compiled so that NokiaCanvas builds, and put on the emulator's classpath to run the game as on a
 * Nokia phone; it is never packed into the MIDlet jar.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;
	public static final int KEY_SOFTKEY3 = -5;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
