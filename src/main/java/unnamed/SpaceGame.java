/*
 * The shooter itself. The engine thread calls update each frame to step sprites, apply keys to the
 * ship, fire the beam and spawn enemies; paintGame then draws the background, the sprites, the
 * beam line, the HUD and a blinking level banner. Enemies call back into onEnemyKilled and
 * onPlayerHit, which change score, lives, kills and the sprite list. Level n spawns and needs 10 *
 * n enemies. A death starts a 25-frame timer, after which the same level replays or the game ends.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class SpaceGame extends GameEngine {
	private static String version;
	
	private SpriteList sprites = new SpriteList();
	private FrameSprite ship;
	private FrameSprite beam;
	private int level;
	private int spawned;
	private int kills;
	private int lives;
	private int spawnCooldown;
	private Enemy[] enemies;
	private boolean fireReleased;
	private Image lifeIcon;
	private Image explosionIcon;
	private Image smallExplosionIcon;
	private int levelBannerTimer;
	private int deathTimer;
	private SnowEffect background;

	public SpaceGame(MIDlet parent) {
		// Runs at 75 ms per frame, with the highscore screens turned on.
		super(parent, 75, true);
		version = "v" + parent.getAppProperty("MIDlet-Version");
		try {
			ship = new FrameSprite(Image.createImage("/ship.png"));
			lifeIcon = Image.createImage("/ship_icon.png");
			explosionIcon = Image.createImage("/explosion.png");
			smallExplosionIcon = Image.createImage("/explosion_small.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The beam is a one-pixel-wide image as tall as the screen and serves for collision tests
		// only; it is never added to sprites, and paintGame draws it as a line.
		Image image = Image.createImage(1, getHeight());
		Graphics g = image.getGraphics();
		g.setColor(0x00000000);
		g.drawLine(0, 0, 0, image.getHeight());
		beam = new FrameSprite(image);
		ship.setHitBox(3, 0, 5, 7);
		background = new SnowEffect(getWidth(), getHeight());
		// The engine thread starts last, because its loop uses every field set above.
		start();
	}

	public void restart() {
		// A fresh list drops all old enemies and explosions; startLevel then adds the ship back.
		sprites = new SpriteList();
		level = 0;
		lives = 3;
		score = 0;
		ship.setPosition(getWidth() / 2, getHeight() - ship.height);
		beam.visible = false;
		startLevel();
	}
	
	private void startLevel() {
		enemies = null;
		System.gc();
		// restart sets level to 0, so play begins at level 1; the death path lowers level before
		// calling here, so the same level is played again.
		level++;
		// The banner lasts 25 frames and blinks: drawLevelBanner shows it when the timer modulo 3
		// is non-zero, for example shown at 25 and hidden at 24.
		levelBannerTimer = 25;
		spawned = 0;
		kills = 0;
		enemies = new Enemy[10 * level];
		sprites.add(ship);
	}

	public void paintGame(Graphics g) {
		background.paint(g);
		sprites.draw(g, 0, 0);
		if (beam.visible) {
			g.drawLine(beam.x, beam.y, beam.x, beam.y + beam.height);
		}
		drawHud(g);
		drawLevelBanner(g);
	}

	private void drawLevelBanner(Graphics g) {
		if (levelBannerTimer > 0 && levelBannerTimer % 3 > 0) {
			g.drawString("Level: " + level, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
		}
	}

	public void paintHelp(Graphics g) {
		g.setFont(largeFont);
		g.drawString("Help", getWidth() / 2, largeFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		g.setFont(smallFont);
		g.drawString("Just shoot", getWidth() / 2, 2 * largeFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		g.drawString("the enemys.", getWidth() / 2, 3 * largeFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
	}

	public void paintTitle(Graphics g) {
		g.drawImage(logo, getWidth() / 2, getHeight(), Graphics.BOTTOM|Graphics.HCENTER);
		g.setFont(largeFont);
		g.drawString("Spoot!", getWidth() / 2, largeFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		g.setFont(smallFont);
		g.drawString(version, getWidth() / 2, 2 * largeFont.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void update() {
		sprites.updateAll();
		background.step();
		int pressedKeys = getPressedKeys();
		// deathTimer is negative except during the 25 frames after a hit, so steering, firing and
		// spawning freeze while the explosion plays.
		if (deathTimer < 0) {
			if ((pressedKeys & (1 << Canvas.LEFT)) != 0) {
				if (ship.x >= 4) {
					ship.translate(-4, 0);
				}
			} else if ((pressedKeys & (1 << Canvas.RIGHT)) != 0) {
				if (ship.x <= getWidth() - ship.width - 4) {
					ship.translate(4, 0);
				}
			}
			if ((pressedKeys & (1 << Canvas.UP)) != 0) {
				if (ship.y >= 4) {
					ship.translate(0, -4);
				}
			} else if ((pressedKeys & (1 << Canvas.DOWN)) != 0) {
				if (ship.y <= getHeight() - ship.height - 4) {
					ship.translate(0, 4);
				}
			}
			if ((pressedKeys & (1 << Canvas.FIRE)) != 0) {
				// The beam is visible only on the first frame fire is held, because fireReleased
				// is false from then until the key is released. Each shot therefore needs a fresh
				// press.
				beam.visible = fireReleased;
				fireReleased = false;
			} else {
				fireReleased = true;
				beam.visible = false;
			}
			// Spawning stops once the level's 10 * level enemies exist, and the next spawn waits a
			// random 0 to 19 frames.
			if (spawned < 10 * level && spawnCooldown <= 0) {
				spawnEnemy();
				spawnCooldown = RandomUtil.nextBounded(20);
			}
		}
		// The beam sits centred above the ship, with its bottom at the ship's top edge.
		beam.setPosition(ship.x + ship.width / 2, ship.y - beam.height);
		spawnCooldown--;
		levelBannerTimer--;
		// This runs 25 frames after onPlayerHit. Lives reach -1 only when a hit lands with 0 left:
		// starting from 3 lives, the fourth hit ends the game.
		if (deathTimer == 0) {
			level--;
			if (lives == -1) {
				setState(STATE_GAMEOVER);
			} else {
				startLevel();
			}
		}
		// After reaching 0 the timer keeps falling, so it stays negative until the next hit.
		deathTimer--;
	}

	private void drawHud(Graphics g) {
		for (int i = 0; i < lives; i++) {
			g.drawImage(lifeIcon, i * lifeIcon.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
		}
		g.setFont(smallFont);
		g.drawString(score + "", getWidth(), 0, Graphics.TOP | Graphics.RIGHT);
	}

	public void onEnemyKilled(Enemy e) {
		e.visible = false;
		sprites.remove(e);
		sprites.add(new AnimatedSprite(sprites, smallExplosionIcon, e.x + e.width / 2, e.y + e.height / 2));
		kills++;
		addScore(10);
		// Each kill adds 10, so the score passes every multiple of 1000 exactly, for example after
		// 100 kills, and each multiple grants an extra life.
		if (score % 1000 == 0) {
			lives++;
		}
		// The level ends by kill count while the list keeps its sprites; adding the ship again in
		// startLevel does not duplicate it, because SpriteList.add removes it first.
		if (kills == 10 * level) {
			startLevel();
		}
	}

	public void onPlayerHit() {
		lives--;
		// Clearing drops the ship and all enemies, so only the explosion stays until startLevel
		// adds the ship back.
		sprites.clear();
		deathTimer = 25;
		sprites.add(new AnimatedSprite(sprites, explosionIcon, ship.x + ship.width / 2, ship.y + ship.height / 2));
		beam.visible = false;
		ship.setPosition(getWidth() / 2, getHeight() - ship.height);
	}

	private void spawnEnemy() {
		Enemy enemy = new Enemy(this, ship, beam);
		// Enemies appear just above the screen, at a random x from 0 up to one less than the
		// screen width minus their width.
		enemy.setPosition(RandomUtil.nextBounded(getWidth() - enemy.width), -10);
		sprites.add(enemy);
		// update keeps spawned below 10 * level, which fits the array that startLevel allocated.
		enemies[spawned] = enemy;
		spawned++;
	}
}
