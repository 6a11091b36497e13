/*
 * Checks the high-score table end to end. Twelve scores go in through addScore, and the test then
 * reads the in-memory list, the "score" record store, the qualifies threshold, and the high-scores
 * screen with its scrolling. Last, a child run on the same disk home prints the table back. Both
 * runs are compared with the same ten expected rows, joined into one space-separated string.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import MenuState.ScoreContainer;

import org.junit.Test;

/** The table of the ten best scores, kept in the "score" record store across starts. */
public class HighScoresTest {

    private static final String[] NAMES = {"anna ", "bob  ", "cid  ", "dan  ", "eve  ", "fay  ", "gus  ",
            "hal  ", "ivy  ", "jo   ", "kim  ", "lou  "};
    /**
     * These pair with NAMES by index: the three 50s and two 80s test the tie rule, and gus's 20
     * and dan's 10 are the two that drop off.
     */
    private static final int[] SCORES = {50, 80, 50, 10, 90, 60, 20, 70, 50, 30, 40, 80};

    @Test
    public void topTenHighestFirstNewestFirstAmongTiesKeptAcrossStarts() throws Exception {
        File home = GameHarness.startOnDisk();
        LevelFlow.toMainMenu();
        for (int i = 0; i < NAMES.length; i++) {
            HighScores.instance.addScore(new StringBuffer(NAMES[i]), SCORES[i]);
        }
        // At 80, lou comes before bob because lou was added later; at 50, ivy, cid and anna appear
        // in the reverse of the order they were added.
        String[] expected = {"eve  90", "lou  80", "bob  80", "hal  70", "fay  60", "ivy  50", "cid  50",
                "anna 50", "kim  40", "jo   30"};
        StringBuffer table = new StringBuffer();
        for (int i = 0; i < HighScores.instance.scores.size(); i++) {
            ScoreContainer s = (ScoreContainer) HighScores.instance.scores.elementAt(i);
            table.append(s.playerName).append(s.score).append(' ');
        }
        assertEquals(join(expected), table.toString());
        RecordStore rs = RecordStore.openRecordStore("score", false);
        assertEquals("the two lowest are gone from the store too", 10, rs.getNumRecords());
        rs.closeRecordStore();
        // The tenth row holds 30, so a new score must beat it strictly to qualify.
        assertFalse("a tie with the tenth does not make the table", HighScores.instance.qualifies(30));
        assertTrue(HighScores.instance.qualifies(31));

        GameEngine.instance.changeState(Balance.highScoresId);
        GameScreen screen = (GameScreen) LevelFlow.at(Balance.highScoresId);
        StageItem box = screen.stage.items[0];
        String text = box.text.toString();
        assertTrue(text, text.startsWith(Strings.header + "\n01 eve         90\n02 lou         80\n"));
        assertTrue(text, text.endsWith("\n10 jo          30\n"));
        // the full table is a line taller than its box: it scrolls
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, box.value);
        GameHarness.press(GameHarness.UP);
        assertEquals(0, box.value);

        // the next start reads the table back; an 11th row is not there
        String[] steps = new String[2 + 2 * expected.length];
        steps[0] = "state:mainMenuId";
        for (int i = 0; i < expected.length; i++) {
            steps[1 + 2 * i] = "print:HighScores.instance.scores." + i + ".playerName";
            steps[2 + 2 * i] = "print:HighScores.instance.scores." + i + ".score";
        }
        steps[steps.length - 1] = "print:HighScores.instance.scores.10";
        String out = GameHarness.runChild(home, steps);
        StringBuffer after = new StringBuffer();
        // Each pair of steps gives a name and then a score; substring(6) drops "print:" to leave
        // the key that the child prints before "=".
        for (int i = 1; i < steps.length - 1; i += 2) {
            after.append(line(out, steps[i].substring(6))).append(line(out, steps[i + 1].substring(6))).append(' ');
        }
        // Vector.elementAt(10) on a ten-row table throws ArrayIndexOutOfBoundsException, so no
        // eleventh row came back.
        assertTrue(out, out.indexOf("error=java.lang.ArrayIndexOutOfBoundsException") >= 0);
        assertEquals(join(expected), after.toString());
    }

    private static String join(String[] rows) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < rows.length; i++) {
            b.append(rows[i]).append(' ');
        }
        return b.toString();
    }

    /**
     * This returns the text after "key=" up to the next newline, or null if the key is absent; a
     * null is appended as "null".
     */
    private static String line(String out, String key) {
        int i = out.indexOf(key + "=");
        return i < 0 ? null : out.substring(i + key.length() + 1, out.indexOf('\n', i));
    }
}
