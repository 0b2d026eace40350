package unnamed;

import javax.microedition.lcdui.Image;

public final class AnimatedSprite extends FrameSprite implements Updatable
{
    private SpriteList sprites;

    public AnimatedSprite(SpriteList sprites, Image image, int x, int y)
    {
        // A 4 by 4 sheet gives 16 frames. The position centres one cell on (x, y), since half a
        // cell is an eighth of the image.
        super(image, image.getWidth() / 4, image.getHeight() / 4);
        this.sprites = sprites;
        setPosition(x - image.getWidth() / 8, y - image.getHeight() / 8);
    }

    /**
     * Plays once: after the last frame the sprite removes itself from sprites instead of
     * wrapping.
     */
    public final void step()
    {
        if(frameIndex + 1 < getFrameCount())
            setFrame(frameIndex + 1);
        else
            sprites.remove(this);
    }
}
