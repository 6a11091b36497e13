/*
 * Shows one question box and acts on the answer. The box text can be swapped by passing a
 * StringBuffer to onLoad. Key code -7 goes to updateSoftkeys, which backs out to the main menu or
 * level select. Keys -6 and -5 go to handleOption, which starts a new game, loads the current
 * campaign level or exits. Both pick their branch by comparing the box text by reference with
 * Strings constants, so callers must pass those exact objects.
 */
package unnamed;

public final class DialogScreen extends GameScreen implements InputListener{
	/**
	 * Index returned by addTextBox in buildLayout; every read of the shown question goes through
	 * it.
	 */
	private int selectedSlot;

	public DialogScreen(Byte stateId,GameEngine engine)
    {
        super(stateId,engine);
        buildLayout();
    }

	public final boolean onLoad(Object argument)
    {
        super.onLoad(argument);
        // Any other argument keeps the text left from the previous load.
        if (argument != null && argument instanceof StringBuffer)
        {
            // The box keeps the caller's buffer itself, which is why the == checks below can match
            // Strings constants.
            stage.items[selectedSlot].text=(StringBuffer)argument;
            stage.refreshItem(selectedSlot);
        }
        // Only the exact Strings.firstMissionBriefing object matches. It records one unlock and saves it.
        if (argument == Strings.firstMissionBriefing)
        {
            SettingsStore.introShown = 1;
            OptionsMenu.saveOptions();
        }
        return true;
    }

    /** Not used by this screen. */
    public final void handleAction(int character){
    }

	private void updateSoftkeys()
    {
        GameEngine target;
        Byte state;
        // A new-game or quit question backs out to the main menu.
        if (stage.items[selectedSlot].text == Strings.newGameQuestion ||
            stage.items[selectedSlot].text == Strings.quitQuestion)
        {
            target = engine;
            state = Balance.mainMenuId;
            target.changeState(state);
            return;
        }

		// Backing out of the first briefing opens level select with Boolean true instead of the
		// main menu.
		if (stage.items[selectedSlot].text == Strings.firstMissionBriefing)
		{
            this.engine.changeState(Balance.levelSelectId, new Boolean(true));
            return;
        }

		// Text other than the four known questions makes -7 do nothing here.
		if (stage.items[selectedSlot].text != Strings.nextMissionQuestion)
		{
            return;
        }
		target = engine;
		state = Balance.mainMenuId;
		target.changeState(state);
    }

    private void handleOption()
    {
        if (stage.items[selectedSlot].text == Strings.newGameQuestion)
        {
            // A new game clears continueMode and the current level, and saves them before choosing
            // the next screen.
            SettingsStore.continueMode = 0;
            GameState.level = null;
            OptionsMenu.saveOptions();
            // With nothing unlocked, a new game first goes through name entry, passing
            // Strings.firstMissionBriefing.
            if (SettingsStore.introShown == 0)
            {
                engine.changeState(Balance.dialogId,Strings.firstMissionBriefing);
                return;
            }
            engine.changeState(Balance.levelSelectId, new Boolean(true));
            return;
        }
        if (stage.items[selectedSlot].text == Strings.nextMissionQuestion)
        {
            // Next mission and first briefing take the same path: reserve reset to 3, then loading
            // Campaign.getCurrentLevel().
            SettingsStore.continueMode = 0;
            OptionsMenu.saveOptions();
            Level.primaryHero.reserve = 3;
            engine.changeState(Balance.loadingId, Campaign.getCurrentLevel());
            return;
        }
        if (stage.items[selectedSlot].text == Strings.firstMissionBriefing)
        {
            SettingsStore.continueMode = 0;
            OptionsMenu.saveOptions();
            Level.primaryHero.reserve = 3;
            engine.changeState(Balance.loadingId, Campaign.getCurrentLevel());
            return;
        }
        if (stage.items[selectedSlot].text == Strings.quitQuestion)
        {
            MainMenuScreen.exitGame();
            return;
        }
    }

    public final void onKeyPressed(int keyCode)
    {
        if (keyCode == -7)
        {
            updateSoftkeys();
        }
        else
        {
            if (keyCode == -6 || keyCode == -5)
            {
                handleOption();
            }
        }
        // Runs after either branch, so the base class also sees the key when a state change was
        // just requested.
        super.onKeyPressed(keyCode);
    }

	public final void onUpdate(){
		topMessage=Strings.menuTopLabel;
		bottomMessage=Strings.menuBottomLabel;
	}

	private void buildLayout()
	{
	    int[] column={-1,30,-1};
	    int[] row={-1};
	    // A single row and three columns on a 240 by 320 stage.
	    this.stage = (LayoutBuilder.create(1, column,row, 240, 320, (byte)0, (byte)0));
	    this.stage.listener=(this);
	    // Shows Strings.newGameQuestion until onLoad receives a StringBuffer.
	    this.selectedSlot = this.stage.addTextBox(GameScreen.scrollOffset,6*GameScreen.lineHeight, -1, 1, 0, 18, 18, Strings.newGameQuestion ,10);
	    onUpdate();
	}
}
