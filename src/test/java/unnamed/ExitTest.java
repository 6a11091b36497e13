package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Exit and the restart half of options: two starts of the phone sharing one
 * file record store. The difficulty is chosen in level select, which does not save it, so only
 * the exit can have stored it.
 */
public class ExitTest {

    static void contains(String out, String line) {
        assertTrue(out, out.indexOf(line + "\n") >= 0);
    }

    @Test
    public void exitConfirmSavesTheOptionsAndStopsTheGameAndTheyComeBackOnTheNextStart() throws Exception {
        File home = Files.createTempDirectory("exit").toFile();
        String first = GameHarness.runChild(home, "state:languageId", "key:-5", "state:mainMenuId",
                // options: vibration on with right, music on with fire, back
                "key:-2", "key:-2", "key:-5", "state:optionsMenuId", "key:-2", "key:-4", "key:-1",
                "key:-5", "wait:1500", "key:-7", "state:mainMenuId",
                // new game -> first mission dialog -> back to level select: difficulty up
                "key:-1", "key:-1", "key:-5", "state:dialogId", "key:-7", "state:levelSelectId", "key:-2",
                "key:-2", "key:-4", "print:SettingsStore.difficulty",
                // back, exit dialog, confirm
                "key:-7", "state:mainMenuId", "key:-7", "state:dialogId", "key:-5", "wait:1000",
                "print:GameEngine.instance.stopped");
        contains(first, "SettingsStore.difficulty=1");
        contains(first, "GameEngine.instance.stopped=true");

        String next = GameHarness.runChild(home, "state:mainMenuId", "wait:1500",
                "print:SettingsStore.musicOn", "print:SettingsStore.vibrationOn",
                "print:SettingsStore.difficulty", "print:AudioManager.currentPlayer");
        contains(next, "SettingsStore.musicOn=1");
        contains(next, "SettingsStore.vibrationOn=1");
        contains(next, "SettingsStore.difficulty=1");
        // Music on: the menu tune is started again on the next start.
        assertTrue(next, next.indexOf("AudioManager.currentPlayer=javax.microedition.media.") >= 0);
    }
}
