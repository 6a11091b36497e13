package unnamed;

/**
 * Where a level that was not a bonus level goes when it ends, won or lost.
 *
 * A won level that was not the last one moves the progress on, saves it and offers the next level
 * (DialogScreen with Strings.nextMissionQuestion). The last level won leads to the bonus level. A lost game
 * goes to name entry when its score makes the table, otherwise to the high scores.
 */
public final class AfterLevelState extends BaseScreen {

    public AfterLevelState(Byte id, GameEngine engine) {
        super(id, engine);
    }

    public final boolean onLoad(Object param) {
        if (GameState.endStatus == 1 && !Campaign.isLastLevel()) {
            // advance also moves the recorded progress when this was the furthest level.
            Campaign.advance();
            // continueMode 1 lets the main menu's continue button load the next level.
            SettingsStore.continueMode = 1;
            SettingsStore.continueWorld = Campaign.world;
            SettingsStore.continueStage = Campaign.stage;
            OptionsMenu.saveOptions();
            engine.changeState(Balance.dialogId, Strings.nextMissionQuestion);
        } else if (GameState.endStatus == 1) {
            SettingsStore.continueMode = 0;
            OptionsMenu.saveOptions();
            // The bonus level ends at the main menu, so the final score is entered now, under the
            // last name typed; with none typed yet, under the blank name, as name entry stores it.
            if (HighScores.instance.qualifies(LoadingScreen.loadState.score)) {
                if (SettingsStore.nameLength == 0) {
                    for (int i = 0; i < Strings.blankName.length(); i++) {
                        SettingsStore.profileName.setCharAt(i, Strings.blankName.charAt(i));
                    }
                }
                HighScores.instance.addScore(SettingsStore.profileName, LoadingScreen.loadState.score);
            }
            Level.primaryHero.reserve = 3;
            engine.changeState(Balance.loadingId, Campaign.getBonusLevel());
        } else {
            SettingsStore.continueMode = 0;
            OptionsMenu.saveOptions();
            engine.changeState(HighScores.instance.qualifies(LoadingScreen.loadState.score) ? Balance.textEntryId : Balance.highScoresId);
        }
        return true;
    }
}
