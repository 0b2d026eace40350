/*
 * Enemy sprite that falls two pixels per step while drifting sideways and bouncing off the screen
 * edges. It tells the game when it touches the beam or the ship, and it wraps back above the top
 * once it falls below the screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Enemy extends FrameSprite implements Updatable {
	private static Image image;
	private SpaceGame game;
	private FrameSprite ship;
	private FrameSprite beam;
	private int direction;
	
	static {
		if (image == null) {
			try {
				image = Image.createImage("/enemy.png");
			} catch (Exception e) {
			}
		}
	}

	public Enemy(SpaceGame game, FrameSprite ship, FrameSprite beam) {
		super(image, 15, 9);
		this.ship = ship;
		this.game = game;
		this.beam = beam;
		// nextBounded(3) gives 0 to 2, so the sideways speed starts at -2, -1 or 0 pixels per
		// step.
		direction = RandomUtil.nextBounded(3) - 2;
	}

	public void step() {
		nextFrame();
		if (x < 0) direction = -direction;
		else if (x > game.getWidth() - width) direction = -direction;
		translate(direction, 2);
		if (beam.collidesWith(this)) {
			game.onEnemyKilled(this);
		}
		if (ship.collidesWith(this)) {
			game.onPlayerHit();
			game.onEnemyKilled(this);
		}
		if (y > game.getHeight() + height) {
			setPosition(RandomUtil.nextBounded(game.getWidth() - width), -10);
		}
	}
}
