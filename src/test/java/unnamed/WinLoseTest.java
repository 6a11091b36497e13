/*
 * Runs the game once for the whole class through PlayTest and GameHarness, so every test shares
 * the same static Campaign progress, score and GameState fields. Each test enters its own level
 * and changes entities only while the game is paused, so no end check runs half way through. It
 * then resumes and polls those static fields until they show the expected outcome. A private
 * sprite field is read by reflection to compare the hero's frame set by identity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Win, lose and retry: format 1 is won when no faction-1 enemy is left, format 0 by flying
 * past y = 0; a hero who dies with lives left restarts the level with one life less, and the last
 * death loses. Every end fades out and goes on to the AfterLevelState router.
 */
public class WinLoseTest {

    @BeforeClass
    public static void startGame() {
        PlayTest.startGame();
    }

    /** Waits for the end status, checks the screen fades out, and returns the state reached. */
    private static EngineState endsAndFades(int status, Byte next) {
        // One 4000 ms deadline covers both the wait for the status and the wait for the fade;
        // waitFor then gets its own 5000 ms.
        long end = System.currentTimeMillis() + 4000;
        while (GameState.endStatus != status && System.currentTimeMillis() < end) {
            GameHarness.sleep(2);
        }
        assertEquals(status, GameState.endStatus);
        boolean faded = false;
        while (GameHarness.current().id == Balance.gameId && System.currentTimeMillis() < end) {
            // Polling every 2 ms, this records a fade-out if any sample taken while the game state
            // is still current shows direction 2 with alpha below 255.
            faded |= GameState.fadeDirection == 2 && GameState.fadeAlpha < 255;
            GameHarness.sleep(2);
        }
        assertTrue("the level fades out", faded);
        return GameHarness.waitFor(next, 5000);
    }

    /**
     * Returns the private frameSet object so tests can check by identity whether death swapped it
     * and the retry restored it.
     */
    private static DirectionalMap frames(ProjectedSprite sprite) throws Exception {
        Field f = ProjectedSprite.class.getDeclaredField("frameSet");
        f.setAccessible(true);
        return (DirectionalMap) f.get(sprite);
    }

    @Test
    public void theArenaIsWonWhenTheLastFactionOneEnemyDies() {
        Level level = PlayTest.enterLevel(0, 1, 0);
        // Progress is set to the level being played, so the win must move it on; here it moves to
        // world 1, stage 0.
        Campaign.maxWorld = 0;
        Campaign.maxStage = 1;
        PlayTest.pause();
        GameEntity last = null;
        // Kills every updatable faction-1 tile except the last one found, which is kept in last to
        // die later.
        for (int i = 0; i < level.tiles.length; i++) {
            GameEntity t = level.tiles[i];
            if (t.updatable && t.faction == 1) {
                if (last != null) {
                    last.die();
                }
                last = t;
            }
        }
        int score = LoadingScreen.loadState.score;
        PlayTest.resume();
        // With one enemy left, 1500 ms of play must not end the level.
        GameHarness.sleep(1500);
        assertEquals("one enemy is left", 0, GameState.endStatus);
        PlayTest.pause();
        last.die();
        PlayTest.resume();
        endsAndFades(1, Balance.dialogId);
        // The win adds exactly 100 to the score.
        assertEquals(score + 100, LoadingScreen.loadState.score);
        // the router moved the progress on to world ii and offers its first level
        assertEquals(1, Campaign.world);
        assertEquals(0, Campaign.stage);
        assertEquals(1, Campaign.maxWorld);
        assertEquals(0, Campaign.maxStage);
    }

    @Test
    public void theRunIsWonPastTheTopOfTheMap() {
        PlayTest.enterLevel(0, 0, 0);
        Campaign.maxWorld = 0;
        Campaign.maxStage = 0;
        PlayTest.pause();
        PlayTest.clearTiles();
        Character hero = Level.primaryHero;
        // After clearTiles, the hero starts a quarter cell below y = 0 and only has to fly past
        // it.
        hero.position.y = PlayTest.CELL / 4;
        PlayTest.resume();
        endsAndFades(1, Balance.dialogId);
        assertTrue(hero.position.y < 0);
        assertEquals(1, Campaign.stage);
        assertEquals(1, Campaign.maxStage);
    }

    @Test
    public void aDeathWithLivesLeftRestartsTheLevelAndTheLastOneLoses() throws Exception {
        Level level = PlayTest.enterLevel(0, 1, 0);
        Character hero = Level.primaryHero;
        DirectionalMap plane = frames(hero);
        int startX = hero.position.x, startY = hero.position.y;
        GameHarness.sleep(500);
        PlayTest.pause();
        hero.die();
        assertNotSame(plane, frames(hero));
        // Reserve is already 2 right after death, and still 2 after the retry, so the retry does
        // not take a second life.
        assertEquals(2, hero.reserve);
        PlayTest.resume();
        long end = System.currentTimeMillis() + 4000;
        boolean retried = false;
        // Stops only once status 3 has been seen and a later poll shows status 0 with the hero
        // alive, because the retry status may not last long.
        while (!(retried && GameState.endStatus == 0 && !hero.dead) && System.currentTimeMillis() < end) {
            retried |= GameState.endStatus == 3;
            GameHarness.sleep(2);
        }
        assertTrue("a retry", retried);
        assertSame(Balance.gameId, GameHarness.current().id);
        assertSame(level, GameState.level);
        assertFalse(hero.dead);
        assertTrue(hero.updatable);
        assertEquals(2, hero.reserve);
        assertEquals(startX, hero.position.x);
        assertTrue(Math.abs(startY - hero.position.y) < PlayTest.CELL / 2);
        assertSame("the plane is drawn as a plane again", plane, frames(hero));
        assertEquals(hero.maxHealth, hero.health);

        PlayTest.pause();
        // With reserve forced to 1, this death is the last one, leaving 0 lives and ending with
        // status 2.
        hero.reserve = 1;
        hero.die();
        PlayTest.resume();
        // A positive score leads to text entry, otherwise to the high scores.
        EngineState next = endsAndFades(2, LoadingScreen.loadState.score > 0
                ? Balance.textEntryId : Balance.highScoresId);
        assertEquals(0, hero.reserve);
        assertNull(GameState.level);
        assertTrue(next instanceof TextEntryState || next instanceof HighScores);
    }
}
