/*
 * Draws falling white pixels on a black field, with one slot per screen row holding that row's
 * flake column or -1 for an empty row; each step moves every row down by one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SnowEffect implements Updatable
{
    private final int[] dropX;
    private final int width;
    private final int height;

    public SnowEffect(int width, int height)
    {
        this.width = width;
        this.height = height;
        dropX = new int[height];
        for(int i = 0; i < height; i++)
        {
            // Random values at or beyond width mark the row as empty with -1.
            dropX[i] = RandomUtil.nextBounded(width * 10);
            if(dropX[i] >= width)
                dropX[i] = -1;
        }

    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(255, 255, 255);
        for(int i = 0; i < height; i++)
            if(dropX[i] != -1)
                graphics.drawLine(dropX[i], i, dropX[i], i);
    }

    public final void step()
    {
        // Runs from the bottom so each row copies its upper neighbour before that neighbour is
        // overwritten; the bottom row's flake is dropped.
        for(int i = height - 1; i > 0; i--)
            dropX[i] = dropX[i - 1];

        dropX[0] = RandomUtil.nextBounded(width * 10);
        if(dropX[0] >= width)
            dropX[0] = -1;
    }
}
