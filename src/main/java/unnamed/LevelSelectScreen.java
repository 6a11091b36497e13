package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Menu screen with three adjustable settings and a rotating sprite preview.
 */
public final class LevelSelectScreen extends GameScreen implements InputListener {

	private int firstItemIndex;
	private int secondItemIndex;
	private int levelItemIndex;
	private int stepItemIndex;
	private int thirdItemIndex;
	private int selectionItemIndex;
	private boolean optionsEnabled;
	private int slideOffset;
	public static StringBuffer[] levelLabels = {Strings.easyLabel, Strings.normalLabel, Strings.hardLabel};
	public DirectionalMap spriteSheet = null;
	public int angle = 0;
	private StringBuffer[] digitLabels = {new StringBuffer("1"), new StringBuffer("2"), new StringBuffer("3"), new StringBuffer("4"), new StringBuffer("5")};
	private StringBuffer[] romanNumerals = {new StringBuffer("i"), new StringBuffer("ii"), new StringBuffer("iii")};


	/**
	 * The layout is built before Campaign.getInstance, and firstRun is cleared only after loading.
	 */
	public LevelSelectScreen(Byte ownState, GameEngine engine) {
		super(ownState, engine);

		optionsEnabled = true;
		createMenu();
		animationDelay = 50;

		//load options
		Campaign.getInstance();
		Campaign.firstRun = false;

	}

	/**
	 * Reloads options and changes to the options state when they are enabled.
	 */
	public final void handleAction(int level) {
		// Does nothing while refreshItems has found options disabled.
		if (optionsEnabled) {
			Campaign.getInstance();
			engine.changeState(Balance.loadingId, Campaign.getCurrentLevel());
		}
	}

	/**
	 * We are entering the menu. 
	 */
	public final boolean onLoad(Object loader) {
		super.onLoad(loader);

		//need to update
		refreshItems();

		// Only a non-null loader resets the hero height.
		if (loader != null) {
			Level.setHeroReserve((byte) 3);
		}

		// Counters are zeroed so the next loading screen starts from nothing.
		LoadingScreen.loadState.score = 0;
		LoadingScreen.loadState.credits = 0;
		LoadingScreen.loadState.kills = 0;

		return true;
	}

	public final void onKeyPressed(int key) {

		// -3 or '4' decreases the selected setting, -4 or '6' increases it
		if (key == -7) {

			engine.changeState(Balance.mainMenuId);

		} else if (key == -6) {

			handleAction(0);

		} else if (stage.selectedIndex == firstItemIndex) {
			if (key == -3 || key == 52) {
				Campaign.previousWorld();
			}

			if (key == -4 || key == 54) {
				Campaign.nextWorld();
			}

			refreshItems();
		} else if (stage.selectedIndex == secondItemIndex) {
			if (key == -3 || key == 52) {
				Campaign.previousStage();
			}

			if (key == -4 || key == 54) {
				Campaign.nextStage();
			}

			refreshItems();
		} else if (stage.selectedIndex == thirdItemIndex) {
			if (key == -4 || key == 54) {
				// difficulty indexes levelLabels in refreshItems, so it must stay 0 to 2.
				OptionsMenu.setDifficulty(++SettingsStore.difficulty);
			}

			if (key == -3 || key == 52) {
				OptionsMenu.setDifficulty(--SettingsStore.difficulty);
			}

			refreshItems();
		}

		// The value change happens before the stage sees the key, so the label refresh uses the
		// item selected before any move.
		stage.handleKey(key);

		super.onKeyPressed(key);
	}

	/**
	 * Tick handler receives the milliseconds since the previous tick
	 * and advances the slide animation in 75 ms steps.
	 * 
	 * @param delta Milliseconds since the last tick. 
	 */
	public final void onTick(int delta) {
		super.onTick(delta);

		int left = delta;

		if (spriteSheet != null) {
			//animate here, smoothly
			final int stepSize = 75;
			// Each 75 ms step shrinks a positive offset by 1 plus 10 percent, e.g. 100, 89, 80. A
			// delta under 75 still gives one step.
			while (left > 0 && slideOffset > 0) {
				slideOffset -= 1 + ((10 * slideOffset) / 100);
				left -= stepSize;

				if (slideOffset <= 0) {
					slideOffset = 0;
					refreshItems();
				}

			}

			// A negative offset slides further left the same way, e.g. -10 to -12, until it passes
			// -240, the screen width.
			while (left > 0 && slideOffset < 0 && slideOffset > -240) {
				slideOffset -= 1 + ((-10 * slideOffset) / 100);
				left -= stepSize;

				if (slideOffset < -240) {
					refreshItems();
				}

			}
		}

	}

	public final void advanceAnimation() {
		// 15-degree steps give 24 frames per full turn.
		angle += 15;
		angle %= 360;
	}

	/**
	 * Paints the screen and the rotating sprite centered on it.
	 * 
	 * @param graphics
	 */
	public final void onPaint(Graphics graphics) {
		super.onPaint(graphics);

		if (spriteSheet != null) {
			RleSprite spr = spriteSheet.lookup(angle, 0);
			// 240 by 320 are the stage dimensions given to LayoutBuilder. Vertical centering is
			// shifted by the yOffset of item 1.
			int x = (240 - spr.width) / 2;
			int y = (320 + stage.items[1].yOffset - spr.height) / 2;


			spr.paintRgbFlipped(graphics, x + slideOffset, y, spriteSheet.wrapped);


		}

	}

	/**
	 * Re-maps the current strings to the screen messages and menu items.
	 */
	public final void onUpdate() {
		centerMessage = Strings.missionLabel;
		bottomMessage = Strings.bottomText;
		topMessage = Strings.topText;

		stage.items[firstItemIndex].text = Strings.campaignLabel;
		stage.items[secondItemIndex].text = Strings.missionLabel;
		stage.items[thirdItemIndex].text = Strings.difficultyLabel;

		levelLabels[0] = Strings.easyLabel;
		levelLabels[1] = Strings.normalLabel;
		levelLabels[2] = Strings.hardLabel;

		refreshItems();

	}

	/**
	 * Creating menu - structure and labeling.
	 */
	private void createMenu() {
		//LayoutBuilder factory must know how many items are in the stage
		stage = LayoutBuilder.create(6,
				new int[]{30, 7, 7, 7, 30, -1},
				new int[]{10, 40, -1, 20, 10},
				240,//main dims
				320,//main dims
				(byte) 0,
				(byte) 0);

		stage.listener = this;

		firstItemIndex = stage.addItem(4, 96, 12, 0, 1, 1, 9, 9, null, Strings.campaignLabel, 0, 0);
		secondItemIndex = stage.addItem(4, 96, 12, 1, 2, 1, 9, 9, null, Strings.missionLabel, 0, 0);
		thirdItemIndex = stage.addItem(4, TextRenderer.getInstance().widthOf(Strings.difficultyLabel.length()), GameScreen.lineHeight, 2, 3, 1, 17, 17, null, Strings.difficultyLabel, 0, 0);

		levelItemIndex = stage.addItem(2, GameScreen.lineHeight * 6, 12, -1, 1, 3, 12, 12, null, null, 0, 0);
		stepItemIndex = stage.addItem(2, GameScreen.lineHeight * 6, 12, -1, 2, 3, 12, 12, null, null, 0, 0);
		selectionItemIndex = stage.addItem(2, GameScreen.lineSpacing * 6, GameScreen.lineHeight, -1, 3, 3, 20, 20, null, null, 0, 0);

		// update labels
		onUpdate();

		// This overrides the value refreshItems set inside onUpdate.
		topEnabled = false;

	}

	/**
	 * Refreshes the value labels from the current options and lays them out again.
	 */
	private void refreshItems() {

		// Campaign.world must stay 0 to 2 and Campaign.stage 0 to 4 to index these label arrays.
		stage.items[levelItemIndex].text = romanNumerals[Campaign.world];
		stage.items[stepItemIndex].text = digitLabels[Campaign.stage];
		stage.items[selectionItemIndex].text = levelLabels[SettingsStore.difficulty];


		stage.items[levelItemIndex].layout(0, 0, TextRenderer.getInstance());
		stage.items[stepItemIndex].layout(0, 0, TextRenderer.getInstance());
		stage.items[selectionItemIndex].layout(0, 0, TextRenderer.getInstance());


		// optionsEnabled is what gates handleAction.
		optionsEnabled = Campaign.isBeforeMaxProgress();
		topEnabled = optionsEnabled;
	}

}
