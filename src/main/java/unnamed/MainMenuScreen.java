package unnamed;

import framework.MIDletTemplate;

/**
 * Main menu screen.
 */
public final class MainMenuScreen extends GameScreen implements InputListener {

    /**
     * Button ids are the item indices returned by stage.addItem. They index both stage.items and
     * itemEnabled.
     */
    private int backButtonId;

    private int helpButtonId;

    private int optionsButtonId;

    private int creditsButtonId;

    private int scoresButtonId;

    private int playButtonId;

    private int exitButtonId;

    /**
     * Creates the menu for the application.
     */
    public MainMenuScreen(Byte id, GameEngine engine) {
        super(id, engine);

        buildButtons();
    }

    /**
     * Executes the specified menu action.
     *
     * @param buttonId Button selected by user.
     */
    public final void handleAction(int buttonId) {
        if (buttonId == playButtonId) {
            // With no running level, only continueMode values 1 and 2 start a load. Any other value
            // leaves the menu without changing state.
            if (GameState.level == null) {
                Byte stateId = null;
                Object descriptor = null;

                switch (SettingsStore.continueMode) {
                case 1:
                   Options.setWorld(SettingsStore.continueWorld);
                   Options.setStage(SettingsStore.continueStage);
                   stateId = Balance.loadingId;
                   descriptor = Options.getCurrentLevel();
                   Level.primaryHero.reserve = 3;
                   break;
                case 2:
                   Options.setWorld(SettingsStore.continueWorld);
                   Options.setStage(SettingsStore.continueStage);
                   stateId = Balance.loadingId;
                   descriptor = new Boolean(true);
                break;
                   default: return;
                }

                engine.changeState(stateId, descriptor);
            } else engine.changeState(Balance.gameId);
        } else if (buttonId == backButtonId) {
            // When there is a saved state or a running level, a dialog is shown instead of
            // starting a new game directly.
            if (SettingsStore.continueMode > 0 || GameState.level != null) {
                engine.changeState(Balance.dialogId, Strings.backWithGameMessage);
            } else {
                // Loading progress is reset before a new game can be started.
                LoadingScreen.loadState.progress = 0;
                if (SettingsStore.introShown == 0) engine.changeState(Balance.dialogId, Strings.backNoUnlocksMessage);
                else engine.changeState(Balance.levelSelectId, new Boolean(true));
            }
        } else if (buttonId == helpButtonId) engine.changeState(Balance.helpId);
        else if (buttonId == optionsButtonId) engine.changeState(Balance.optionsMenuId);
        else if (buttonId == scoresButtonId) engine.changeState(Balance.highScoresId);
        else if (buttonId == creditsButtonId) engine.changeState(Balance.creditsId);
        else if (buttonId == exitButtonId) engine.changeState(Balance.moreGamesId);
    }

    /**
     * Releases the resources and destroys the MIDlet.
     */
    public static void exitGame() {
        TextRenderer.getInstance();
        TextRenderer.reset();
        LoadingScreen.loader.requestStop();

        // Text, loader and MIDlet are torn down in that order.
        MIDletTemplate.midlet.destroyApp(false);
    }

    public final boolean onLoad(Object param) {
        super.onLoad(param);

      MusicController.selectMusic();

        // Play is disabled under the same condition that makes handleAction return without a state
        // change.
        if (GameState.level == null && SettingsStore.continueMode <= 0) {
            itemEnabled[playButtonId] = false;
            // navTarget -1 takes the play button out of navigation. Focus moves to back so that it
            // never rests on a disabled item.
            stage.items[playButtonId].navTarget = -1;

            if (stage.selectedIndex == playButtonId) {
                stage.items[playButtonId].frame = 0;
                stage.items[backButtonId].frame = 1;
                stage.selectedIndex = backButtonId;
            }
            return true;
        }
        else {
         // The old focus loses its highlight before focus moves to play, so only one item stays
         // highlighted.
         stage.items[stage.selectedIndex].frame = 0;

         itemEnabled[playButtonId] = true;
         // This restores the navigation link removed while play was disabled.
         stage.items[playButtonId].navTarget = 6;

         stage.selectedIndex = playButtonId;
         stage.items[stage.selectedIndex].frame = 1;
        }
        return true;
    }

    public final void onKeyPressed(int keyCode) {
        // Because selectedIndex is an item index, it can be passed directly as a button id. The
        // action runs before the base class handles the key.
        if (keyCode == -6) handleAction(stage.selectedIndex);
        else if (keyCode == -7) engine.changeState(Balance.dialogId, Strings.menuRightKeyMessage);
        super.onKeyPressed(keyCode);
    }

   /**
    * Updates the main menu strings.
    */
   public final void onUpdate() {
      centerMessage = Strings.menuTitle;
      topMessage = Strings.menuTopText;
      bottomMessage = Strings.menuBottomText;

      stage.items[playButtonId].text = Strings.playLabel;
      stage.items[backButtonId].text = Strings.backLabel;
      stage.items[helpButtonId].text = Strings.helpLabel;
      stage.items[optionsButtonId].text = Strings.optionsLabel;
      stage.items[scoresButtonId].text = Strings.scoresLabel;
      stage.items[exitButtonId].text = Strings.exitLabel;
      stage.items[creditsButtonId].text = Strings.centerText;
   }


   // -- Building methods ---------------------------------------------------------------------------------------------------------------------------------------------------

   private void buildButtons() {
        // The layout holds the seven buttons on a 240 by 320 screen.
        stage = LayoutBuilder.create(7, new int[] {-1, 7, 7, 7, 7, 7, 7, 7, -1}, new int[] {100}, 240, 320, (byte) 0, (byte) 0);
        stage.listener = this;

        playButtonId    = stage.addItem(4, 130, 12, 6, 1, 0, 18, 18, null, Strings.playLabel, 0, 0);
        backButtonId    = stage.addItem(4, 130, 12, 0, 2, 0, 18, 18, null, Strings.backLabel, 0, 0);
        helpButtonId    = stage.addItem(4, 130, 12, 1, 3, 0, 18, 18, null, Strings.helpLabel, 0, 0);
        optionsButtonId = stage.addItem(4, 130, 12, 2, 4, 0, 18, 18, null, Strings.optionsLabel, 0, 0);
        scoresButtonId  = stage.addItem(4, 130, 12, 3, 5, 0, 18, 18, null, Strings.scoresLabel, 0, 0);
        exitButtonId    = stage.addItem(4, 130, 12, 4, 6, 0, 18, 18, null, Strings.exitLabel, 0, 0);
        // The credits panel (the counter panel) takes the seventh row, titled as that panel.
        creditsButtonId = stage.addItem(4, 130, 12, 5, 7, 0, 18, 18, null, Strings.centerText, 0, 0);

        // There is one flag per button, in the order the buttons are added.
        itemEnabled = new boolean[] {true, true, true, true, true, true, true};

        onUpdate();
    }
}
