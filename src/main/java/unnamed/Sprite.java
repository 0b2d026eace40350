/*
 * Base for drawable objects: a position, a non-negative size and a visibility flag that starts
 * true; subclasses supply paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite
{
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible;

    public Sprite(int width, int height)
    {
        visible = true;
        setWidth(width);
        setHeight(height);
    }

    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Moves by a relative offset, while setPosition sets absolute coordinates.
     */
    public final void translate(int xDelta, int yDelta)
    {
        x += xDelta;
        y += yDelta;
    }

    public abstract void paint(Graphics graphics);

    public final void setWidth(int width)
    {
        // Negative sizes throw, so width and height are never below zero.
        if(width < 0)
            throw new IllegalArgumentException();
        this.width = width;
    }

    public final void setHeight(int height)
    {
        if(height < 0)
            throw new IllegalArgumentException();
        this.height = height;
    }
}
