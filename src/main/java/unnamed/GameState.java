package unnamed;

import MenuState.AirCombat;

import engine.Renderer;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Gameplay screen. Most fields are static so that static calls such as markWin and requestRetry
 * can reach them; instance points at the latest constructed screen.
 */
public final class GameState extends BaseScreen implements InputListener {

	// / <summary>
	// / Fade direction: 1 fades in, 2 fades out, 0 keeps the current level
	// / </summary>
	public static byte fadeDirection = 0;
	// / <summary>
	// / Used to fade in and fade out the scene. 0xff stands for fully visible scene
	// / and 0 stands for invisible scene
	// / </summary>
	public static int fadeAlpha = 0xff;
	// / <summary>
	// / Used by renderer
	// / </summary>
	private static Renderer renderer;
	// / <summary>
	// / Camera used by the renderer
	// / </summary>
	private static Camera camera;
	// / <summary>
	// / Information Display for main hero
	// / </summary>
	public static HudPainter hudPanel;
	// / <summary>
	// / Used for painting the pause screen when demoMode=true
	// / </summary>
	public static Overlay overlay;
	// / <summary>
	// / Pause status
	// / </summary>
	public static boolean paused = false;
	// / <summary>
	// / How long a shake lasts, in ms
	// / </summary>
	public static long spawnDelay = 150;
	public static long minDelay = 5;

	private boolean needsRedraw = true;
	// / <summary>
	// / The current game screen.
	// / </summary>
	public static GameState instance;

	private static SteeringController steering;


	private static GameWorld world;

	public static boolean demoMode;

	public static Level level;

	public RainField effects;

	private FixedVector2 viewPoint;

	private byte keyMask;

	public int unitIndex;

	public static int endStatus;

	/**
	 * endStatus 0 means the level is still running.
	 */
	private static final int End_Win = 1;

	private static final int End_Lose = 2;

	private static final int End_Retry = 3;

	// Related to shaking screen

	public boolean waveActive;

	public long lastToggleTime;

	public long minInterval;
	public long baseInterval;

	public long nextInterval;

	public Random rng;

	private long lastHintTime; // Last time that the hero position was saved

    public int frameDelta;

    public int loopIndex;

    public int rotation;

	public int fadeStep;

	public FixedVector2 tmpPoint;

	public int shakeOffset;

	public int accumTime;
	public GameState(Byte stateId,GameEngine engine) {

		super(stateId,engine);
		this.viewPoint = new FixedVector2(0, 0);
		this.waveActive = false;
		this.lastToggleTime = 0;
		this.minInterval = 250;
		this.baseInterval = 300;
		// The first shake can start only after 1500 ms.
		this.nextInterval = baseInterval * 5;
		this.lastHintTime = 0;
		this.fadeStep=35;
		this.tmpPoint=new FixedVector2();
		this.accumTime=0;
		this.shakeOffset=0;
		instance = this;

		renderer = new Renderer(240, 320, 1, 100);
		renderer.setClip(0, 0, renderer.sliceWidth, renderer.height);
		new TrigTables();

		camera = new Camera();

		// onUpdate restores these same parameters when shakeOffset returns to 0, so both calls
		// must change together.
		camera.configure(renderer.width,renderer.height, 0x40, 0x5c, 0xc9, 0x100,
				ViewDistances.sizes, 0x8000, 32);
		renderer.camera = camera;

		hudPanel = new HudPainter();
		overlay = new Overlay(this,Balance.overlayConfig,engine);
		Runtime.getRuntime().gc();

		rng = new Random();
	}

	public final void handleAction(int character) {
	}

	/**
	  * Render routine
	  */
	private static void drawScene() {
		int X = 0;
		int Y = 0;
		// Queues one tile per distinct sprite code ahead of the hero and renders it from five view
		// positions. It then clears every tile and enemy flag, so play starts with nothing active.
		renderer.clearQueue();
		// / Draw scene background
		renderer.addToQueue(level.renderer);
		for (int k = 0; k < level.tiles.length; k++) {
			level.tiles[k].updatable = false;
		}

		for (int i = 0; i < level.spriteCount; i++) {
			// Look for a free tile; skip the sprite if an active tile already shows its kind
			int j = 0;
			while (j < level.tiles.length) {
				if (!level.tiles[j].updatable) {
					break;
				}
				if (level.tiles[j].kind == level.sprites[i].code)
				{
					j = level.tiles.length;
				} else {
					j++;
				}
			}
			// j equals the tile count when the kind is already shown or every tile is in use, and
			// the sprite is then skipped.
			if (j < level.tiles.length) {
				level.tiles[j].respawnAt(level.sprites[i]);
				// / Place it ahead of the main hero and queue it
				level.tiles[j].position.copyFrom(Level.primaryHero.position);
				level.tiles[j].direction.copyFrom(Level.primaryHero.direction);
				level.tiles[j].direction.scale(2*256);
				level.tiles[j].position.add(level.tiles[j].direction);
				renderer.addToQueue(level.tiles[j]);
			}
		}
		for(int q=0;q<5;q++){
			camera.drawView(
			Level.primaryHero.position.x+X,
			Level.primaryHero.position.y+Y,
			0x4b, Level.primaryHero.heading, 0, Level.primaryHero.phase);
			renderer.renderAll();
			// Each pass moves the view by -0x20000 on both axes, covering offsets from 0 to
			// -0x80000.
			Y-=0x20000;
			X-=0x20000;
		}

		for (int k = 0; k < level.tiles.length; k++) {
			level.tiles[k].updatable = false;
			level.tiles[k].active = false;
		}
		for (int q = 0; q < level.checkpoints.length; q++)
			level.checkpoints[q].selected = false;
	}

	// / <summary>
	// / Prepares the level, the renderer and the input each time that this
	// / screen becomes active
	// / </summary>
	// / <param name="argument">The level to play, or null to restart the current one</param>
	public final boolean onLoad(Object argument) {
		if (argument != null) {
			demoMode = Campaign.getBonusFlag();
			if (demoMode) {
				overlay.offset=0;
			}
			world = GameWorld.getInstance(this);
			if (steering == null)
				steering = new SteeringController(this);
			level = (Level)argument;
			if (SettingsStore.difficulty == 0) {
				Level.primaryHero.timers[0] = 1;
			}
			if (level.lockedView && effects == null) {
				effects = new RainField();
			}
			this.keyMask = (byte) 0;
			// /Initialize locals

			endStatus = 0;

			renderer.setSpanLimits(0, renderer.height - 1);
			paused = false;
			camera.drawView(
			Level.primaryHero.position.x,
			Level.primaryHero.position.y,
			0x4b, Level.primaryHero.heading, 0, Level.primaryHero.phase);
			drawScene();
			if (level.formatVersion == 1) {
				unitIndex = 0;
				int checkpointIndex = 0;
				// Type-7 sprites fill the checkpoints array and all others fill tiles, in sprite
				// order. Loading stops when tiles are full, and type-7 sprites beyond the enemy
				// count are dropped.
				for (loopIndex = 0; loopIndex < level.spriteCount; loopIndex++) {
					if (unitIndex >= level.tiles.length) {
						break;
					}

					if (ObjectDefs.entries[level.sprites[loopIndex].code].faction == 7) {
						if (checkpointIndex < level.checkpoints.length) {
							level.checkpoints[checkpointIndex].applySelection(level.sprites[loopIndex]);
							checkpointIndex++;
						}
					} else {
						level.tiles[unitIndex].respawnAt(level.sprites[loopIndex]);
						unitIndex++;
					}
				}
			}
		} else if (level == null) {
			engine.changeState(Balance.mainMenuId);
		}
		engine.getKeyStates();
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		Runtime.getRuntime().gc();
		// The level starts black and fades in.
		fadeAlpha = 0;
		fadeDirection = 1;
		engine.graphics.setColor(0);
		engine.graphics.fillRect(0,0,240,320);
		needsRedraw = true;
		return true;
	}

	/**
	  * Saves the game when the screen is left.
	  */
	public final void collectGarbage() {

		if (demoMode) {
			Campaign.setBonusFlag((byte) 0);
		}
		MusicController.selectMusic();
		AirCombat.saveGame();
		Runtime.getRuntime().gc();
	}

	/**
	  * Routine used for keystates.
	  */
	public final void readKeys() {
		// Bits: 1 up, 2 down, 4 right, 8 left, 0x10 fire, 0x20 game C or key 49 held.
		this.keyMask = (byte) 0;
		int keyCode=engine.getKeyStates();
		if ((keyCode & GameCanvas.LEFT_PRESSED) != 0) this.keyMask |= 8;
		if ((keyCode & GameCanvas.RIGHT_PRESSED) != 0) this.keyMask |= 4;
		if ((keyCode & GameCanvas.UP_PRESSED) != 0)    this.keyMask |= 1;
		if ((keyCode & GameCanvas.DOWN_PRESSED) != 0)  this.keyMask |= 2;
		if ((keyCode & GameCanvas.FIRE_PRESSED) != 0) this.keyMask |= 0x10;
		if ((keyCode & GameCanvas.GAME_C_PRESSED) != 0)  this.keyMask |= 0x20;
		if (GameEngine.missileKeyHeld) this.keyMask |= 0x20;
	}

	// Places the camera behind the player
	private void drawSprite(Character player)
	{

		int camera_unit_scale;
		int selectedcamera_unit_scale;
		if (level.formatVersion==0) {
			// The camera sits 0x140 behind the player and is shifted sideways in proportion to
			// phase.
			this.viewPoint.x = player.position.x - player.direction.x * 0x140;
			this.viewPoint.y = player.position.y - player.direction.y * 0x140;
			tmpPoint.set(player.direction.y,-player.direction.x);
			tmpPoint.normalize();
			tmpPoint.scale(-player.phase*80*16);
			this.viewPoint.add(tmpPoint);
			if (rotation < 0)
				rotation += 360;
			camera_unit_scale = 75;
			selectedcamera_unit_scale = player.heading;
		} else {
			// The camera sits 0x150 behind the player and is rotated by phase degrees around a
			// point 0x100 ahead.
			this.viewPoint.x = player.position.x - player.direction.x * 0x150;
			this.viewPoint.y = player.position.y - player.direction.y * 0x150;
			this.tmpPoint.copyFrom(player.position);
			this.tmpPoint.x += player.direction.x*0x100;
			this.tmpPoint.y += player.direction.y*0x100;
			this.rotation = player.phase;
			if (this.rotation < 0)
				this.rotation += 360;
			if (this.rotation != 0)
				MathUtil.rotateAround(this.viewPoint,this.tmpPoint,
						this.rotation);
			camera_unit_scale = 53;
			selectedcamera_unit_scale = player.heading + this.rotation;
		}
		camera.drawView(this.viewPoint.x, this.viewPoint.y,
				camera_unit_scale, selectedcamera_unit_scale, 0, player.phase);
	}

	// Shifts the camera view according to how far the turret angle exceeds its limit
	public final void onUpdate() {
		if (Level.primaryHero.turretAngle >= Level.primaryHero.maxTurretAngle) {
			// The offset rises from 0 at the limit to 0x5c / 3 = 30 at 180. For example, with a
			// limit of 90 and an angle of 135: 45 * 92 / 90 / 3 = 15.
			shakeOffset=(Level.primaryHero.turretAngle-Level.primaryHero.maxTurretAngle)*0x5c/(180-Level.primaryHero.maxTurretAngle)/3;
			camera.configure(renderer.width, renderer.height, 0x40+shakeOffset,
					0x5c+shakeOffset, 0xc9, 0x100,
					ViewDistances.sizes, 0x8000, 32);
		} else {
			// Skips the setup call on every frame once the offsets are already back at base.
			if (shakeOffset == 0) {
				return;
			}
			shakeOffset = 0;
			camera.configure(renderer.width, renderer.height, 0x40,
					0x5c, 0xc9, 0x100,
					ViewDistances.sizes, 0x8000, 32);
		}
	}


	// / <summary>
	// / Update routine
	// / </summary>
	// / <param name="time"></param>
	public final void onTick(int time) {

		// Frames longer than 1 s are dropped entirely.
		if (time > 1000) {
			return;
		}
		this.frameDelta=time;
		if (GameEngine.inputBlocked) {
			return;
		}

		// Update effects
		if (level.lockedView) {
			effects.update();
		}

		// Code used for shaking the screen
		if (level.secondMapFlag) {
			if (waveActive) {
				if (System.currentTimeMillis() - lastToggleTime > spawnDelay) {
					waveActive = false;
					camera.flashing = waveActive;
					level.setMainLayerOffsets(level.mainLayerOffsets);
					level.setOverlayOffsets(level.overlayOffsets);
					// rng.nextInt() % 250 lies between -249 and 249, so the next pause is 510 to
					// 5490 ms.
					this.nextInterval = (baseInterval + ((rng.nextInt() % minInterval))) * 10;
					lastToggleTime = System.currentTimeMillis();
				}
			} else if (System.currentTimeMillis() - lastToggleTime > this.nextInterval) {
				waveActive = true;
				camera.flashing = waveActive;
				level.setMainLayerOffsets(level.layerColors);
				level.setOverlayOffsets(level.layerColors);
				// The modulus lies between -4 and 4, so a shake lasts 60 to 140 ms.
				spawnDelay = (((rng.nextInt() % minDelay)) + 10) * 10;
				lastToggleTime = System.currentTimeMillis();
			}
		}

		if (demoMode) {
			overlay.update(time,Level.primaryHero);
		}

		this.accumTime += time;
		if (this.accumTime > 700) {
			if (Level.primaryHero != null) {
				Level.primaryHero.reticle.tick();
			}
			// The remainder is kept, so the reset keeps a 700 ms rhythm.
			this.accumTime %= 700;
		}
		if (level == null) {return;}
		switch (fadeDirection) {
		case 1:
			fadeAlpha += fadeStep;
			break;
		case 2:
			fadeAlpha -= fadeStep;
			break;
		}
		// With a step of 35, a fade from 0 reaches 255 in 8 frames. The end of a fade-out restores
		// the camera offsets through onUpdate.
		if (fadeAlpha > 255) {
			fadeAlpha = 255;
			fadeDirection = (byte) 0;
		}
		if (fadeAlpha <= 0) {
			fadeAlpha = 0;
			fadeDirection = (byte) 0;
			onUpdate();
		}
		if (paused) {
			return;
		}
		if (Level.primaryHero != null) {
			Level.primaryHero.state = keyMask;
		} else {
			markLose();
			// Nothing below can run without a hero.
			return;
		}
		// In format 0 levels, moving above y = 0 wins the level.
		if (level.formatVersion == 0 && Level.primaryHero.position.y < 0) {
			markWin();
		}
		// After the end, the screen fades out and the turret angle drops 10 per frame. At alpha 0
		// the level either retries or is left.
		if (endStatus != 0) {
			fadeDirection = (byte) 2;
			Level.primaryHero.turretAngle -= 10;
			if (Level.primaryHero.turretAngle < 0)
				Level.primaryHero.turretAngle = 0;
			if (endStatus == End_Retry) {
				if (fadeAlpha == 0) {
					restartLevel();
					onLoad(null);
				}
			} else if (fadeAlpha == 0) {
				// Clearing level first makes render and update return early until the next state
				// loads.
				level = null;
				if (demoMode)
					engine.changeState(Balance.mainMenuId);
				else
					engine.changeState(Balance.afterLevelId);
			}
		} else if (fadeDirection == 0) {
			steering.updateAll(time);
		}
		// Runs only while no fade is in progress. savedPosition receives the position recorded on
		// the previous 3-second step.
		if (fadeDirection == 0) {
			// Save the hero position every 3 seconds
			if (level.formatVersion == 0 && System.currentTimeMillis() - lastHintTime > 3000) {
				Level.primaryHero.savedPosition
						.copyFrom(Level.primaryHero.lastPosition);
				Level.primaryHero.lastPosition
						.copyFrom(Level.primaryHero.position);
				lastHintTime=System.currentTimeMillis();
			}
			world.update(time);
		}

		if (level != null && Level.primaryHero != null) {
			drawSprite(Level.primaryHero);
			Level.primaryHero.update(time);
			if (Level.primaryHero.bursting) {
				for (loopIndex=0; loopIndex<level.tiles.length; loopIndex++) {
					if (level.tiles[loopIndex].updatable) {
						// A burst kills every active tile except faction 3, and faction 2 as well
						// in format 0. Each kill adds 3 points in format 0 and 6 in format 1, and
						// only faction 1 counts as a kill.
						if ((SettingsStore.difficulty == 0
							&& (level.tiles[loopIndex].faction == 3
								|| level.tiles[loopIndex].faction == 2))
							|| (SettingsStore.difficulty == 1
								&& level.tiles[loopIndex].faction == 3)) {
						} else {
							level.tiles[loopIndex].die();
							if (level.tiles[loopIndex].faction == 1) {
								LoadingScreen.loadState.kills++;
							}
							LoadingScreen.loadState.score += (3*(SettingsStore.difficulty+1));
							LoadingScreen.loadState.bonus += (3*(SettingsStore.difficulty+1));
						}
					}
				}
				Level.primaryHero.bursting=false;
			}
		}
		MusicController.selectMusic();
	}

	// / <summary>
	// / Render routine.
	// / </summary>
	// / <param name="graphics">Canvas drawing device</param>
	public final void onPaint(Graphics graphics) {
		if (!paused) {
			if (level == null) {return;}
			renderer.clearQueue();
			renderer.addToQueue(level.renderer);
			for (loopIndex=0; loopIndex<level.heroCount; loopIndex++) {
				if (level.heroes[loopIndex].updatable) {
					renderer.addToQueue(level.heroes[loopIndex]);
				}
			}
			for (loopIndex=0; loopIndex<level.tiles.length; loopIndex++) {
				if (level.tiles[loopIndex].updatable) {
					if (level.tiles[loopIndex].active) {
						renderer.addToQueue(level.tiles[loopIndex]);
					}
				}
			}
			for (loopIndex=0; loopIndex<level.missiles.length; loopIndex++) {
				if (level.missiles[loopIndex].updatable) {
					renderer.addToQueue(level.missiles[loopIndex]);
				}
			}
			for (loopIndex=0; loopIndex<level.checkpoints.length; loopIndex++) {
				if (level.checkpoints[loopIndex].selected) {
					renderer.addToQueue(level.checkpoints[loopIndex]);
					level.checkpoints[loopIndex].tick();
				}
			}
			if (level.lockedView) {
				renderer.addToQueue(effects);
			}
		}
		// needsRedraw is only ever set to true here.
		if ((demoMode && paused) || fadeAlpha!=255) {
			needsRedraw=true;
		}

		if (needsRedraw) {
			HudPainter.drawTiles(graphics);
		}
		if (fadeAlpha!=255) {
			// Fading passes the same alpha value for all three colour channels.
			renderer.renderWithOffset(graphics, fadeAlpha, fadeAlpha, fadeAlpha);
		} else {
			renderer.renderTo(graphics);
		}
		switch (endStatus) {
		case End_Win:
			TextRenderer.getInstance().drawText(graphics,
							(240 - TextRenderer.getInstance().widthOf(Strings.winMessage.length())) / 2, 160,
							Strings.winMessage);
			break;
		case End_Lose:
			TextRenderer.getInstance().drawText(graphics,
							(240 - TextRenderer.getInstance().widthOf(Strings.loseMessage.length())) / 2, 160,
							Strings.loseMessage);
			break;
		}
		HudPainter.resetFlags();
		HudPainter.drawHud(graphics,renderer,level);
		if (demoMode && paused && fadeAlpha == 255) {
			overlay.paint(graphics);
		}
		if (GameEngine.inputBlocked) {

			// Draws overlayPixels as a single row on every line from 15 to 304, blending with
			// alpha.
			for (int row=15; row<305; row++) {
				graphics.drawRGB(GameScreen.overlayPixels, 0,
						GameScreen.overlayPixels.length, 15, row,
						GameScreen.overlayPixels.length, 1, true);
			}
			graphics.setColor(0);
			graphics.drawRect(15,15,210,290);
			graphics.fillRect(18,298-TextRenderer.getInstance().heightOf(1),204,
					TextRenderer.getInstance().heightOf(1)+4);
			TextRenderer.getInstance().drawText(graphics,120-(TextRenderer.getInstance().widthOf(Strings.blockedMessage.length())/2),
					160-(TextRenderer.getInstance().heightOf(1)/2), Strings.blockedMessage);
			TextRenderer.getInstance().drawText(graphics,120-(TextRenderer.getInstance().widthOf(Strings.blockedHint.length())/2),
					300-(TextRenderer.getInstance().heightOf(1)),
					Strings.blockedHint);
		}

	}

	// / <summary>
	// / Handle the keyboard events while the game core is running game
	// / </summary>
	// / <param name="keyCode">The pressed key</param>
	public final void onKeyPressed(int keyCode) {

		if (paused) {
			overlay.keyPressed(keyCode);
		} else {
			// Key -7 clears the hero's input before going back, so no key stays held.
			if (keyCode == -7)
			{
				if (level!=null && Level.primaryHero != null) {
					Level.primaryHero.state = 0;
				}
				engine.changeState(Balance.mainMenuId,new Boolean(true));
				return;
			}
			// Key 42, like key 49, holds 0x20 through missileKeyHeld until keyReleased clears it.
			if (keyCode == 42)
			{
				GameEngine.missileKeyHeld = true;
				return;
			}
			if (keyCode == 35) 
			{
				OptionsMenu.setMusic(++SettingsStore.musicOn);
				return;
			}
			// Key 49 holds 0x20 through missileKeyHeld until keyReleased clears it.
			if (keyCode == 49) 
			{
				GameEngine.missileKeyHeld = true;
			}

		}
	}

	public final void keyReleased(int keyCode) {
		if (!paused) {
			if (keyCode == 49 || keyCode == 42) 
			{
				GameEngine.missileKeyHeld = false;
				return; 
			}
		} else {
			overlay.keyReleased(keyCode);
		}
	}
	public final void setPaused(boolean activated) {
		super.setPaused(activated);
		// Saves on every focus change, whether focus is gained or lost.
		AirCombat.saveGame();
	}

	// / <summary>
	// / If the main hero has reserve request a level retry, else the game is lost
	// / </summary>
	public static void requestRetry() {
		// The reserve is not decremented here.
		if (Level.primaryHero.reserve > 0) {
			endStatus = End_Retry;
		} else {
			markLose();
		}
	}

	// / <summary>
	// / Marks the level as won and adds the bonus score
	// / </summary>
	public static void markWin() {
		// Only the first end status counts, so the 100-point bonus is added once.
		if (endStatus == 0) {
			endStatus = End_Win;
			LoadingScreen.loadState.score += 100;
		}
	}

	// / <summary>
	// / Marks the level as lost
	// / </summary>
	public static void markLose() {
		if (endStatus == 0) {
			endStatus = End_Lose;
			if (demoMode) {
				overlay.activate();
			}
		}
	}

	// / <summary>
	// / <returns>Clear status for the level. If all enemies are dead returns true</returns>
	// / </summary>
	public static boolean isCleared() {
		// Returns true when no faction 1 tile is updatable, active and alive, and also when there
		// are no tiles.
		for (int k = 0; k < level.tiles.length;k++) {
			if (level.tiles[k].faction == 1) {
				if (level.tiles[k].updatable &&
					level.tiles[k].active &&
					!level.tiles[k].dead) {
					return false;
				}
			}
		}
		return true;
	}

	// / <summary>
	// / Fully restart the level.
	// / </summary>
	private static void restartLevel() {
		level.resetAll();
		endStatus = 0;
		// fadeAlpha is still 0 here. onLoad(null) then starts the fade-in.
		fadeDirection = 1;
		if (demoMode) {
			Level.primaryHero.reserve = 3;
		}
	}

	// / <summary>
	// / If the overlay exists, dismiss it.
	// / </summary>
	public static void updateOverlay() {
		if (overlay != null) {
			overlay.dismiss();
		}
	}

	// / <summary>
	// / Show the Pause screen
	// / </summary>
	public static void showPause() {
		paused = true;
		overlay.show(null);
	}

	// / <summary>
	// / Hide the Pause screen
	// / </summary>
	public static void hidePause() {
		paused = false;
	}
}
