/*
 * Holds one shared small, plain system font, which GameEngine reuses as smallFont.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public abstract class Fonts {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
}
