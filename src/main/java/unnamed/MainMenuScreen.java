/*
 * Builds the seven-button main menu and turns the selected button into a state change on the
 * engine. Button ids come from stage.addItem and also index stage.items and itemEnabled, so
 * stage.selectedIndex can be passed straight to handleAction. Each onLoad decides whether Continue
 * is usable, based on a running level or a positive SettingsStore.continueMode, and moves the
 * selection so that an enabled item is highlighted. exitGame resets text rendering and stops the
 * loader before destroying the MIDlet.
 */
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
    private int newGameButtonId;

    private int helpButtonId;

    private int optionsButtonId;

    private int creditsButtonId;

    private int scoresButtonId;

    private int continueButtonId;

    private int moreGamesButtonId;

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
        // A running level is resumed directly in the game state; a saved position is loaded only
        // when no level is running.
        if (buttonId == continueButtonId) {
            // With no running level, only continueMode values 1 and 2 start a load. Any other value
            // leaves the menu without changing state.
            if (GameState.level == null) {
                Byte stateId = null;
                Object descriptor = null;

                // Mode 1 restores the saved world and stage, passes the current level to the
                // loading state and sets the hero's reserve to 3. Mode 2 restores the same
                // position but passes Boolean true instead of a level.
                switch (SettingsStore.continueMode) {
                case 1:
                   Campaign.setWorld(SettingsStore.continueWorld);
                   Campaign.setStage(SettingsStore.continueStage);
                   stateId = Balance.loadingId;
                   descriptor = Campaign.getCurrentLevel();
                   Level.primaryHero.reserve = 3;
                   break;
                case 2:
                   Campaign.setWorld(SettingsStore.continueWorld);
                   Campaign.setStage(SettingsStore.continueStage);
                   stateId = Balance.loadingId;
                   descriptor = new Boolean(true);
                break;
                   default: return;
                }

                engine.changeState(stateId, descriptor);
            } else engine.changeState(Balance.gameId);
        } else if (buttonId == newGameButtonId) {
            // When a save or a running level exists, the player goes to a confirmation dialog
            // instead of starting a new game straight away.
            if (SettingsStore.continueMode > 0 || GameState.level != null) {
                engine.changeState(Balance.dialogId, Strings.newGameWithSaveMessage);
            } else {
                // Otherwise loading progress is reset to 0. The first-time message is shown only
                // while introShown is 0; later new games go straight to level selection.
                LoadingScreen.loadState.progress = 0;
                if (SettingsStore.introShown == 0) engine.changeState(Balance.dialogId, Strings.newGameFirstTimeMessage);
                else engine.changeState(Balance.levelSelectId, new Boolean(true));
            }
        } else if (buttonId == helpButtonId) engine.changeState(Balance.helpId);
        else if (buttonId == optionsButtonId) engine.changeState(Balance.optionsMenuId);
        else if (buttonId == scoresButtonId) engine.changeState(Balance.highScoresId);
        else if (buttonId == creditsButtonId) engine.changeState(Balance.creditsId);
        else if (buttonId == moreGamesButtonId) engine.changeState(Balance.moreGamesId);
    }

    /**
     * Releases the resources and destroys the MIDlet.
     */
    public static void exitGame() {
        // Text rendering is reset and the loader is asked to stop before destroyApp is called.
        TextRenderer.getInstance();
        TextRenderer.reset();
        LoadingScreen.loader.requestStop();

        MIDletTemplate.midlet.destroyApp(false);
    }

    public final boolean onLoad(Object param) {
        super.onLoad(param);

      MusicController.selectMusic();

        // Without a running level or a save, Continue is disabled and its navTarget is set to -1.
        // Frame 1 marks the highlighted item, so if Continue held the selection, the highlight
        // moves to New game.
        if (GameState.level == null && SettingsStore.continueMode <= 0) {
            itemEnabled[continueButtonId] = false;
            stage.items[continueButtonId].navTarget = -1;

            if (stage.selectedIndex == continueButtonId) {
                stage.items[continueButtonId].frame = 0;
                stage.items[newGameButtonId].frame = 1;
                stage.selectedIndex = newGameButtonId;
            }
            return true;
        }
        else {
         // The current highlight is cleared first so that only Continue ends up with frame 1.
         // Continue is then re-enabled with navTarget 6, the value it was built with, and
         // selected.
         stage.items[stage.selectedIndex].frame = 0;

         itemEnabled[continueButtonId] = true;
         stage.items[continueButtonId].navTarget = 6;

         stage.selectedIndex = continueButtonId;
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
      // Reassigns every label from Strings, so the screen shows whatever texts Strings holds when
      // this runs.
      centerMessage = Strings.menuTitle;
      topMessage = Strings.menuTopText;
      bottomMessage = Strings.menuBottomText;

      stage.items[continueButtonId].text = Strings.continueLabel;
      stage.items[newGameButtonId].text = Strings.newGameLabel;
      stage.items[helpButtonId].text = Strings.helpLabel;
      stage.items[optionsButtonId].text = Strings.optionsLabel;
      stage.items[scoresButtonId].text = Strings.scoresLabel;
      stage.items[moreGamesButtonId].text = Strings.moreGamesLabel;
      stage.items[creditsButtonId].text = Strings.creditsTitle;
   }


   // -- Building methods ---------------------------------------------------------------------------------------------------------------------------------------------------

   private void buildButtons() {
        // The layout holds the seven buttons on a 240 by 320 screen.
        stage = LayoutBuilder.create(7, new int[] {-1, 7, 7, 7, 7, 7, 7, 7, -1}, new int[] {100}, 240, 320, (byte) 0, (byte) 0);
        stage.listener = this;

        // The fourth argument for Continue is 6, the same value onLoad restores as its navTarget
        // after disabling it.
        continueButtonId    = stage.addItem(4, 130, 12, 6, 1, 0, 18, 18, null, Strings.continueLabel, 0, 0);
        newGameButtonId    = stage.addItem(4, 130, 12, 0, 2, 0, 18, 18, null, Strings.newGameLabel, 0, 0);
        helpButtonId    = stage.addItem(4, 130, 12, 1, 3, 0, 18, 18, null, Strings.helpLabel, 0, 0);
        optionsButtonId = stage.addItem(4, 130, 12, 2, 4, 0, 18, 18, null, Strings.optionsLabel, 0, 0);
        scoresButtonId  = stage.addItem(4, 130, 12, 3, 5, 0, 18, 18, null, Strings.scoresLabel, 0, 0);
        moreGamesButtonId    = stage.addItem(4, 130, 12, 4, 6, 0, 18, 18, null, Strings.moreGamesLabel, 0, 0);
        // The credits panel (the counter panel) takes the seventh row, titled as that panel.
        creditsButtonId = stage.addItem(4, 130, 12, 5, 7, 0, 18, 18, null, Strings.creditsTitle, 0, 0);

        // All seven buttons start enabled; onLoad recomputes the Continue flag each time the menu
        // is shown.
        itemEnabled = new boolean[] {true, true, true, true, true, true, true};

        // Sets the label and header texts once here; onUpdate can be called again to reassign them
        // from Strings.
        onUpdate();
    }
}
