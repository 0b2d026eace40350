/*
 * Loads a PNG by name from the root of the application's resources, returning null if reading
 * fails.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{
    public static Image loadImage(String name)
    {
        try
        {
            return Image.createImage("/" + name + ".png");
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
