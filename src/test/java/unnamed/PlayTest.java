/*
 * Drives the running game from the test thread: class setup brings it to the main menu, and
 * enterLevel forces progress, difficulty and lives, then starts a level through the loading state
 * and waits out the fade-in. Most tests then set GameState.paused, take the level's tile entities
 * out of play, respawn chosen templates at offsets from the hero, resume, and poll game fields
 * against wall-clock deadlines. Keys go straight to the emulator display through MIDletBridge, and
 * private GameState fields are read by reflection. All tests share one running game and one hero,
 * so each test enters its level and resets the state it depends on first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Play. Levels start through the loading state; the rules are then driven on the running
 * Level: enemies and pickups are placed around the hero, and the game's own frames do the
 * rest. w1l1 is the format-0 run, w1l2 the format-1 arena (hero at 16.5,27.5 facing north, a
 * 40/24 mountain border), w3l1 the arena with rain and lightning.
 */
public class PlayTest {

    /**
     * One map cell in fixed point; positions use this unit, so 16 * CELL + CELL / 2 is the centre
     * of cell 16.
     */
    static final int CELL = 65536;
    /**
     * Template codes written into Placement.code by place; TOWER is also the code clearTiles
     * leaves in the corner.
     */
    static final int TOWER = 11, CHASE = 1, TANK = 2, PURSUE = 3, ORBIT = 4, FUEL = 5, BONUS = 6;

    /**
     * Runs once for the class; fire on the language screen leads to the main menu, where
     * enterLevel takes over.
     */
    @BeforeClass
    public static void startGame() {
        GameHarness.start("memory");
        GameHarness.waitFor(Balance.languageId, 20000);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor(Balance.mainMenuId, 10000);
    }

    /** Opens every level in the recorded progress and plays world/stage through the loader. */
    static Level enterLevel(int world, int stage, int difficulty) {
        // A pause left by an earlier test would otherwise freeze the new level.
        GameState.paused = false;
        SettingsStore.difficulty = (byte) difficulty;
        Campaign.maxWorld = 2;
        Campaign.maxStage = 4;
        Campaign.setWorld((byte) world);
        Campaign.setStage((byte) stage);
        // Lives lost in an earlier test would otherwise carry into this level.
        Level.primaryHero.reserve = 3;
        GameEngine.instance.changeState(Balance.loadingId, Campaign.getCurrentLevel());
        // One 20-second deadline is shared by the loading wait and the fade-in wait below.
        long end = System.currentTimeMillis() + 20000;
        // Waiting for the loading state first keeps the gameId wait below from being met by the
        // game state of the level that was already running.
        while (GameHarness.current().id != Balance.loadingId) {
            assertTrue("loading starts", System.currentTimeMillis() < end);
            GameHarness.sleep(5);
        }
        GameHarness.waitFor(Balance.gameId, 20000);
        // The fade is done only when its direction is 0 and alpha is fully opaque, so tests start
        // from a steady view.
        while (GameState.fadeDirection != 0 || GameState.fadeAlpha != 255) {
            assertTrue("the level fades in", System.currentTimeMillis() < end);
            GameHarness.sleep(10);
        }
        return GameState.level;
    }

    static Character hero() {
        return Level.primaryHero;
    }

    /** Stops play's updates (the frame still paints) so the test can set up the world. */
    static void pause() {
        GameState.paused = true;
        // Gives the frame loop time to see the flag before the caller edits the world.
        GameHarness.sleep(80);
    }

    static void resume() {
        GameState.paused = false;
    }

    /**
     * Takes every tile out of play; the caller pauses first. In format 1 a tower stays in a far
     * corner, or the arena would count as cleared and won.
     */
    static void clearTiles() {
        GameEntity[] tiles = GameState.level.tiles;
        for (int i = 0; i < tiles.length; i++) {
            // Cleared slots are the free ones that place reuses.
            tiles[i].updatable = false;
        }
        if (GameState.level.formatVersion == 1) {
            Placement corner = new Placement();
            corner.code = TOWER;
            // 3 * CELL + CELL / 2 puts the tower at the centre of cell 3,3; it takes the last
            // slot, so place hands out the other free slots.
            corner.state.set(3 * CELL + CELL / 2, 3 * CELL + CELL / 2);
            tiles[tiles.length - 1].respawnAt(corner);
        }
    }

    /** Spawns template code in a free tile, fwd/right cells from the hero, facing heading. */
    static GameEntity place(int code, double fwd, double right, int heading) {
        Character h = hero();
        Placement c = new Placement();
        c.code = (byte) code;
        // Rotates the forward/right offset by the hero's direction; if direction is (0, -256), fwd
        // 2 gives a y offset of 2 * -256 * 256 = -2 * CELL, two cells towards -y.
        c.state.x = h.position.x + (int) ((h.direction.x * fwd - h.direction.y * right) * 256);
        c.state.y = h.position.y + (int) ((h.direction.y * fwd + h.direction.x * right) * 256);
        GameEntity[] tiles = GameState.level.tiles;
        // Takes the first slot that is out of play; with none free the test fails rather than
        // overwriting a live entity.
        for (int i = 0; i < tiles.length; i++) {
            if (!tiles[i].updatable) {
                tiles[i].respawnAt(c);
                tiles[i].setHeading(heading);
                return tiles[i];
            }
        }
        throw new AssertionError("no free tile");
    }

    /**
     * Separate press and release let a test hold a key across sleeps and checks, which a single
     * press does not.
     */
    static void keyDown(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
    }

    static void keyUp(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
    }

    static boolean hitMarked(Character h) {
        // Any of the four directional hit timers counts; tests zero all four before a new enemy so
        // an older hit is not counted.
        return h.frontTimer > 0 || h.backTimer > 0 || h.leftTimer > 0 || h.rightTimer > 0;
    }

    /** Waits up to millis for the enemy to mark a hit on the hero. */
    static boolean attacked(Character h, long millis) {
        // Polls every 5 ms until the deadline, returning as soon as a hit is marked.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (hitMarked(h)) {
                return true;
            }
            GameHarness.sleep(5);
        }
        return false;
    }

    static Object gameStateField(String name) throws Exception {
        // Private static fields are read with setAccessible, and get(null) because they are
        // static.
        Field f = GameState.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void keysBankTurnAndChangeSpeedWithTheCameraBehind() throws Exception {
        enterLevel(0, 1, 1);
        Character h = hero();
        assertEquals(90, h.heading);
        // play steps once a frame, so frames come at the phone's pace whatever the host's speed
        long frames = GameEngine.instance.frameCount;
        GameHarness.sleep(1000);
        // At most frameRate frames in one second, plus 2 for frames that fall on the edges of the
        // sleep.
        assertTrue(GameEngine.instance.frameCount - frames <= Balance.frameRate + 2);
        Camera camera = (Camera) gameStateField("camera");
        // bx, by point from the camera to the plane; a positive dot product with the plane's
        // direction means the camera sits behind it.
        int bx = h.position.x - camera.x, by = h.position.y - camera.y;
        // Widened to long so the products cannot overflow int.
        assertTrue("camera behind the plane", (bx * (long) h.direction.x + by * (long) h.direction.y) > 0);
        // Squared in double: a distance of 0x150 * 256 = 86016 squares to about 7.4e9, past the
        // int range.
        assertEquals(0x150 * 256, (int) Math.sqrt((double) bx * bx + (double) by * by), 4000);

        keyDown(GameHarness.LEFT);
        GameHarness.sleep(250);
        // While the key is held the hero is in state 8 with a negative bank phase; release brings
        // both back to 0.
        assertEquals(8, h.state);
        assertTrue("banks left", h.phase < 0);
        keyUp(GameHarness.LEFT);
        GameHarness.sleep(400);
        assertEquals(0, h.state);
        assertEquals(0, h.phase);
        // Starting from heading 90, a left turn raises the heading, so the check expects a value
        // between 100 and 270.
        assertTrue("turned left of north: " + h.heading, h.heading > 100 && h.heading < 270);
        assertEquals(h.heading, camera.angle);
        int heading = h.heading;
        keyDown(GameHarness.RIGHT);
        GameHarness.sleep(150);
        assertTrue("banks right", h.phase > 0);
        keyUp(GameHarness.RIGHT);
        GameHarness.sleep(400);
        assertTrue("turned back right", h.heading < heading);

        // turretAngle serves as the hero's speed here, kept between minTurretAngle and
        // maxTurretAngle while up or down is held.
        int speed = h.turretAngle;
        GameHarness.hold(GameHarness.UP, 300);
        assertTrue("faster", h.turretAngle > speed);
        assertTrue(h.turretAngle < h.maxTurretAngle);
        speed = h.turretAngle;
        GameHarness.hold(GameHarness.DOWN, 300);
        assertTrue("slower", h.turretAngle < speed);
        assertTrue(h.turretAngle > h.minTurretAngle);

        // the format-0 run keeps its heading north and drifts sideways instead
        enterLevel(0, 0, 1);
        int x = h.position.x;
        GameHarness.hold(GameHarness.LEFT, 300);
        assertTrue("drifts west", h.position.x < x - CELL / 8);
        assertEquals(90, h.heading);
    }

    @Test
    public void theGunKillsWhatIsAheadAndNothingBehind() {
        enterLevel(0, 1, 1);
        pause();
        clearTiles();
        // Zero speed keeps the hero from flying onto the placed towers, so the ahead and behind
        // offsets stay as placed.
        hero().turretAngle = 0;
        GameEntity ahead = place(TOWER, 2, 0, 90);
        GameEntity behind = place(TOWER, -2, 0, 90);
        int score = LoadingScreen.loadState.score;
        int kills = LoadingScreen.loadState.kills;
        resume();
        // Fire stays held until the tower ahead dies or 4 seconds pass.
        keyDown(GameHarness.FIRE);
        long end = System.currentTimeMillis() + 4000;
        while (!ahead.dead && System.currentTimeMillis() < end) {
            GameHarness.sleep(10);
        }
        keyUp(GameHarness.FIRE);
        assertTrue("the tower ahead is shot down", ahead.dead);
        assertFalse("nothing behind is hit", behind.dead);
        // At difficulty 1 one tower kill adds 20 to the score and 1 to the kill count.
        assertEquals(score + 20, LoadingScreen.loadState.score);
        assertEquals(kills + 1, LoadingScreen.loadState.kills);
    }

    @Test
    public void missilesFromOneAndStarHomeOnTheLockedTarget() {
        enterLevel(0, 1, 1);
        pause();
        clearTiles();
        Character h = hero();
        h.turretAngle = 0;
        GameEntity target = place(TOWER, 3, 0, 90);
        resume();
        GameHarness.sleep(150);
        // Within 150 ms the tower three cells ahead becomes the locked target; mode then falls by
        // one with each missile fired, 3 to 2 here and 2 to 1 after the star key.
        assertSame(target, h.lockedTarget);
        assertEquals(3, h.mode);
        keyDown(GameHarness.KEY_1);
        GameHarness.sleep(60);
        keyUp(GameHarness.KEY_1);
        GameHarness.sleep(30);
        // Pausing right after the shot lets the test find the missile before it reaches the
        // target; the loop keeps the last active slot.
        pause();
        TrailedMissile missile = null;
        for (int i = 0; i < GameState.level.missiles.length; i++) {
            if (GameState.level.missiles[i].updatable) {
                missile = GameState.level.missiles[i];
            }
        }
        assertNotNull("'1' fires a missile", missile);
        assertEquals(2, h.mode);
        assertSame(target, missile.target);
        // the target slides 2.5 cells to the right: a straight missile would miss it
        target.position.x += 5 * CELL / 2;
        int score = LoadingScreen.loadState.score;
        resume();
        long end = System.currentTimeMillis() + 3000;
        while (!target.dead && System.currentTimeMillis() < end) {
            GameHarness.sleep(10);
        }
        assertTrue("the missile turned to the target and hit it", target.dead);
        assertTrue(missile.direction.x > 100);
        assertEquals(score + 10, LoadingScreen.loadState.score);

        GameHarness.sleep(600);
        GameHarness.press(GameHarness.STAR);
        assertEquals("'*' fires too", 1, h.mode);
    }

    @Test
    public void eachSteeringFlagTurnsAndAttacks() {
        enterLevel(0, 1, 1);
        Character h = hero();

        // 9, chase: placed behind and facing away, it turns to face the hero and shoots
        pause();
        clearTiles();
        h.turretAngle = 0;
        // Moves the hero to the centre of cell 16,12 so the placed enemies are clear of the map
        // border.
        h.position.x = 16 * CELL + CELL / 2;
        h.position.y = 12 * CELL + CELL / 2;
        GameEntity chase = place(CHASE, -2, 0, 270);
        resume();
        assertTrue("flag 9 attacks", attacked(h, 3000));
        assertTrue("flag 9 faces the hero", chase.direction.y < -200);
        assertSame(h, chase.lockedTarget);

        // 14, orbit: placed behind and facing away, it comes round onto the hero and attacks
        pause();
        clearTiles();
        GameEntity orbit = place(ORBIT, -3, 0, 270);
        // The hit from the previous enemy would still be marked without this reset.
        h.frontTimer = h.backTimer = h.leftTimer = h.rightTimer = 0;
        resume();
        assertTrue("flag 14 attacks", attacked(h, 8000));
        assertTrue("flag 14 turned round", orbit.direction.y < 0);

        // 10, approach: a tank against the north wall turns back; one near the hero attacks
        pause();
        clearTiles();
        h.position.x = 16 * CELL + CELL / 2;
        // The hero at row 6.5 facing heading 90; walled, 4.1 cells ahead and 2 to the left, starts
        // at about row 2.4, near the north border.
        h.position.y = 6 * CELL + CELL / 2;
        GameEntity tank = place(TANK, -2, 0, 90);
        GameEntity walled = place(TANK, 4.1, -2, 90);
        h.frontTimer = h.backTimer = h.leftTimer = h.rightTimer = 0;
        resume();
        assertTrue("flag 10 attacks", attacked(h, 3000));
        assertSame(h, tank.lockedTarget);
        // A direction.y above 200 means the tank has turned back towards +y, away from the wall.
        assertTrue("flag 10 turns back at the wall: " + walled.heading, walled.direction.y > 200);

        // 12, pursue: it slides aside as it comes, and attacks in bursts
        pause();
        clearTiles();
        GameEntity pursue = place(PURSUE, -2, 0, 90);
        h.frontTimer = h.backTimer = h.leftTimer = h.rightTimer = 0;
        resume();
        assertTrue("flag 12 attacks", attacked(h, 3000));
        assertSame(h, pursue.lockedTarget);
        assertTrue("flag 12 slides: " + pursue.heading, pursue.heading != 90);
    }

    @Test
    public void pickupsRefuelAndABonusStartsAPowerTimer() {
        enterLevel(0, 0, 1);
        pause();
        clearTiles();
        Character h = hero();
        h.turretAngle = 0;
        // Fuel starts at 5000 with a pickup a fifth of a cell ahead; after 300 ms it must be above
        // 8000 but not above Balance.boostMax.
        h.fuel = 5000;
        place(FUEL, 0.2, 0, 90);
        resume();
        GameHarness.sleep(300);
        assertTrue("fuel refills: " + h.fuel, h.fuel > 8000);
        assertTrue(h.fuel <= Balance.boostMax);

        pause();
        clearTiles();
        // Clearing every power timer first makes the one running afterwards attributable to the
        // bonus.
        for (int i = 0; i < h.timers.length; i++) {
            h.timers[i] = 0;
        }
        GameEntity bonus = place(BONUS, 0.2, 0, 90);
        resume();
        GameHarness.sleep(200);
        assertFalse("the bonus is taken", bonus.updatable);
        // moveTimer starts on pickup and is back to 0 about two seconds later.
        assertTrue(h.moveTimer > 0);
        GameHarness.sleep(1800);
        assertEquals(0, h.moveTimer);
        int running = 0;
        for (int i = 0; i < h.timers.length; i++) {
            running += h.timers[i] > 0 ? 1 : 0;
        }
        assertEquals("one power timer runs", 1, running);
    }

    @Test
    public void powerTimersBoostSpeedAndBurstKillsEveryEnemy() {
        enterLevel(0, 1, 1);
        pause();
        clearTiles();
        Character h = hero();
        GameEntity a = place(TOWER, 3, 2, 90);
        GameEntity b = place(CHASE, 4, -3, 90);
        // timers[3] drives the speed boost: within 3 s speed passes the normal top, and about 5.5
        // s in the timer has run out.
        h.timers[3] = 1;
        int score = LoadingScreen.loadState.score;
        resume();
        GameHarness.sleep(3000);
        assertTrue("boost passes the top speed", h.turretAngle > h.maxTurretAngle);
        GameHarness.sleep(2500);
        assertEquals(0, h.timers[3]);

        pause();
        h.timers[1] = 2990;
        resume();
        long end = System.currentTimeMillis() + 3000;
        // Polls until the level reports an end status or 3 seconds pass.
        while (GameState.endStatus == 0 && System.currentTimeMillis() < end) {
            GameHarness.sleep(5);
        }
        assertTrue("the burst kills them", a.dead && b.dead);
        assertEquals("the arena is cleared and won", 1, GameState.endStatus);
        // Three kills, a, b and the corner tower, at 6 each give 18.
        assertEquals("6 a kill at normal (the corner tower too), 100 for the win", score + 18 + 100,
                LoadingScreen.loadState.score);
    }

    @Test
    public void terrainKnocksBackAtTheSideAndKillsAhead() {
        enterLevel(0, 1, 1);
        pause();
        clearTiles();
        Character h = hero();
        // flying east along the north wall: pushed off it to the south
        h.position.x = 10 * CELL;
        // y at 1.6 cells with heading 0 flies the hero along the north border.
        h.position.y = CELL * 16 / 10;
        h.setHeading(0);
        int health = h.health;
        resume();
        long end = System.currentTimeMillis() + 1000;
        while (h.health == health && System.currentTimeMillis() < end) {
            GameHarness.sleep(2);
        }
        // Health falls in steps of 60 on a side hit.
        assertEquals(0, (health - h.health) % 60);
        assertTrue(h.health < health);
        GameHarness.sleep(300);
        assertFalse(h.dead);
        assertTrue("pushed away from the wall", h.direction.y > 0);

        // flying north into it: dies, and a life is gone
        pause();
        h.position.x = 16 * CELL + CELL / 2;
        // At 2.2 cells from the top edge facing heading 90, the hero flies straight into the
        // border.
        h.position.y = CELL * 22 / 10;
        h.setHeading(90);
        h.health = h.maxHealth;
        int reserve = h.reserve;
        resume();
        end = System.currentTimeMillis() + 3000;
        while (!h.dead && System.currentTimeMillis() < end) {
            GameHarness.sleep(5);
        }
        assertTrue(h.dead);
        assertEquals(reserve - 1, h.reserve);
    }

    @Test
    public void theViewShowsTerrainAndSpritesAndTheRadarPointsForward() throws Exception {
        enterLevel(0, 1, 1);
        pause();
        clearTiles();
        Character h = hero();
        h.turretAngle = 0;
        h.setHeading(0);
        resume();
        GameHarness.sleep(300);
        pause();
        engine.Renderer renderer = (engine.Renderer) gameStateField("renderer");
        int[] empty = stableFrame(renderer);
        int colours = 0;
        java.util.HashSet seen = new java.util.HashSet();
        // Rows 200 to 319 of the 240-pixel-wide buffer, index row * 240 + column, are the lower
        // part of the view.
        for (int i = 200 * 240; i < 320 * 240; i++) {
            // The set counts each distinct pixel value once, so colours is the number of different
            // colours seen.
            if (seen.add(new Integer(empty[i]))) {
                colours++;
            }
        }
        assertTrue("textured terrain below the horizon: " + colours, colours > 20);

        GameEntity enemy = place(CHASE, 2.5, 0, 0);
        // Zero speed keeps the enemy at its placed spot for the frame comparison.
        enemy.turretAngle = 0;
        resume();
        GameHarness.sleep(300);
        pause();
        int[] withEnemy = stableFrame(renderer);
        int changed = 0;
        for (int i = 0; i < empty.length; i++) {
            changed += empty[i] != withEnemy[i] ? 1 : 0;
        }
        assertTrue("the enemy is drawn: " + changed, changed > 100);

        // the radar turns with the hero: ahead (east) is up, right (south) is right
        clearTiles();
        place(TOWER, 5, 0, 0);
        assertTrue("ahead is up", radarDot(120, 23));
        clearTiles();
        place(TOWER, 0, 5, 0);
        assertTrue("right is right", radarDot(143, 46));

        // a six-digit score still paints the HUD
        int score = LoadingScreen.loadState.score;
        LoadingScreen.loadState.score = 123456;
        // Painting with a six-digit score must complete without error; the real score is put back
        // afterwards.
        HudPainter.drawHud(Image.createImage(240, 320).getGraphics(), null, GameState.level);
        LoadingScreen.loadState.score = score;
        // a new map drops the terrain tiles cached from the one before
        TileMap map = GameState.level.renderer;
        assertTrue(cachedTiles(map) > 0);
        // setMap is given the same heights, width and height (area / width), so only the cache
        // drop is tested.
        map.setMap(map.heights, map.width, map.area / map.width, 0x20, map.threshold, false, 0x7f);
        assertEquals(0, cachedTiles(map));
        resume();
    }

    private static int cachedTiles(TileMap map) {
        // Counts non-null slots of the terrain tile cache.
        int n = 0;
        for (int i = 0; i < map.tiles.length; i++) {
            n += map.tiles[i] != null ? 1 : 0;
        }
        return n;
    }

    private static int[] stableFrame(engine.Renderer renderer) {
        // Copies are cloned because the renderer repaints its buffer in place; polling every 40 ms
        // up to 50 times gives about two seconds to settle.
        int[] a = (int[]) renderer.pixels.clone();
        for (int tries = 0; tries < 50; tries++) {
            GameHarness.sleep(40);
            int[] b = (int[]) renderer.pixels.clone();
            // Two identical copies in a row count as a settled frame.
            if (java.util.Arrays.equals(a, b)) {
                return b;
            }
            a = b;
        }
        throw new AssertionError("the paused frame keeps changing");
    }

    /** Paints the HUD and looks for a green enemy dot within a pixel of x, y. */
    private static boolean radarDot(int x, int y) {
        Image image = Image.createImage(240, 320);
        HudPainter.drawHud(image.getGraphics(), null, GameState.level);
        int[] rgb = new int[16];
        // A 4 by 4 block from x - 1, y - 1 covers columns x - 1 to x + 2 and rows y - 1 to y + 2.
        image.getRGB(rgb, 0, 4, x - 1, y - 1, 4, 4);
        for (int i = 0; i < rgb.length; i++) {
            // Alpha is masked off so only a pure green pixel counts.
            if ((rgb[i] & 0xffffff) == 0x00ff00) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void rainAndLightningOnlyWhereTheMapSetsThem() throws Exception {
        Level level = enterLevel(0, 1, 1);
        // The w1l2 arena sets neither flag; the w3l1 arena sets both and creates the rain effect.
        assertFalse(level.lockedView || level.secondMapFlag);
        level = enterLevel(2, 0, 1);
        assertTrue(level.lockedView && level.secondMapFlag);
        RainField rain = GameState.instance.effects;
        assertNotNull(rain);
        // The first drop's position is kept to prove later that the rain moved.
        int x = rain.starX[0], y = rain.starY[0];
        Camera camera = (Camera) gameStateField("camera");
        long end = System.currentTimeMillis() + 8000;
        // Polls every 2 ms for up to 8 s for a flash, then up to 1 s for it to end.
        while (!camera.flashing && System.currentTimeMillis() < end) {
            GameHarness.sleep(2);
        }
        assertTrue("a lightning flash", camera.flashing);
        assertTrue("the rain falls", rain.starX[0] != x || rain.starY[0] != y);
        end = System.currentTimeMillis() + 1000;
        while (camera.flashing && System.currentTimeMillis() < end) {
            GameHarness.sleep(2);
        }
        assertFalse("the flash ends", camera.flashing);
    }
}
