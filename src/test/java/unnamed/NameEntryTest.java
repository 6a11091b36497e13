/*
 * Drives name entry after a lost level. Each round plays world 0, stage 0, forces the score and a
 * loss, then types into the five one-character boxes. The rounds check that the name reaches the
 * table and the options record, and that the next entry resumes from it. They also check that an
 * emptied entry stores the blank name and makes the next entry start empty.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import MenuState.ScoreContainer;

import org.junit.Test;

/** Name entry after a lost game whose score makes the table. */
public class NameEntryTest {

    private static GameScreen loseWith(int score) {
        LevelFlow.playFromLevelSelect(0, 0);
        // The score is written straight into the load state, so it reaches the table without any
        // play.
        LoadingScreen.loadState.score = score;
        GameState.markLose();
        return (GameScreen) LevelFlow.at(Balance.textEntryId);
    }

    private static String boxes(GameScreen entry) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            b.append(entry.stage.items[i].text);
        }
        return b.toString();
    }

    private static String row(int i) {
        ScoreContainer s = (ScoreContainer) HighScores.instance.scores.elementAt(i);
        return s.playerName + "" + s.score;
    }

    @Test
    public void typedNameIsStoredWithTheScoreAndOfferedNextTime() {
        GameHarness.start("memory");
        LevelFlow.toMainMenu();
        GameScreen entry = loseWith(70);
        assertEquals("     ", boxes(entry));
        // the grid fills column by column: ' ', 0-9, then a-k in the next column
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("abb  ", boxes(entry));
        // The right soft key deletes the last character, leaving "ab"; one step right from b then
        // types c.
        GameHarness.press(GameHarness.RIGHT_SOFT);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        assertEquals("abc  ", boxes(entry));
        GameHarness.press(GameHarness.LEFT_SOFT);
        LevelFlow.at(Balance.highScoresId);
        assertEquals("abc  70", row(0));
        assertTrue(HighScores.instance.stage.items[0].text.toString().indexOf("\n01 abc         70\n") > 0);

        // the name went into the options record, and the next entry starts from it
        OptionsMenu.loadOptions();
        assertEquals("abc  ", SettingsStore.profileName.toString());
        entry = loseWith(90);
        assertEquals("abc  ", boxes(entry));
        GameHarness.press(GameHarness.FIRE);
        // The cursor sits after the stored name and the grid focus is still on c, so fire adds a
        // fourth letter.
        assertEquals("typing goes on after the name", "abcc ", boxes(entry));
        GameHarness.press(GameHarness.LEFT_SOFT);
        LevelFlow.at(Balance.highScoresId);
        assertEquals("abcc 90", row(0));

        // an emptied entry stores the blank name, and the next entry starts empty at box 0
        entry = loseWith(80);
        // Four deletions clear the four letters of "abcc".
        for (int i = 0; i < 4; i++) {
            GameHarness.press(GameHarness.RIGHT_SOFT);
        }
        assertEquals("     ", boxes(entry));
        GameHarness.press(GameHarness.LEFT_SOFT);
        LevelFlow.at(Balance.highScoresId);
        // The 90 holds row 0, so this 80 lands in row 1, shown under the blank name.
        assertEquals(Strings.blankName + "  80", row(1));
        entry = loseWith(60);
        GameHarness.press(GameHarness.FIRE);
        // The emptied entry left no name to resume from, so the first letter goes into box 0.
        assertEquals("c", entry.stage.items[0].text.toString());
    }
}
