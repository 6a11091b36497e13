/*
 * Lets the player type a name of up to five characters from a letter grid and files it with the
 * score. buildLayout makes five name boxes as items 0 to 4, followed by the letter items.
 * handleAction fills the box at cursor and moves it on, and key -7 erases backwards. Key -6 copies
 * the boxes into SettingsStore.profileName, saves it with its length, adds the high score and
 * switches to the high-score screen. onLoad calls restoreName, so a saved name and cursor
 * reappear.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class TextEntryState extends GameScreen implements InputListener {

	/**
	 * Next name box to fill, 0 to 5; 5 means all boxes are full and highlighted marks none of
	 * them.
	 */
	private byte cursor;

	public TextEntryState(Byte stateId, GameEngine engine) {
		super(stateId, engine);
		buildLayout();
	}

	// / <summary>
	// / Types the letter of the selected item
	// / </summary>
	// / <param name="character">Index of the selected item</param>
	public final void handleAction(int character) {
		// Once all five boxes are filled, further letters are ignored.
		if (cursor < 5) {
			highlighted[cursor] = false;
			// Item 5 shows the first letter, the following items start at letter 9
			stage.items[cursor++].text.setCharAt(0, Balance.charset[(character != 5 ? character + 8 : character) - 5]);
			if (cursor < 5)
				highlighted[cursor] = true;
		}
	}

	public final void onKeyPressed(int keyCode) {
		// navTarget is used as a letter index; adding 5 further down turns it back into an item
		// index.
		int startIndex = stage.items[stage.selectedIndex].navTarget;
		highlighted[cursor] = false;
		if (keyCode == -7) {
			if (cursor > 0) {
				stage.items[--cursor].text.setCharAt(0, ' ');
			}
		} else if (keyCode == -6) {
			for (int i = 0; i < 5; i++) {
				// profileName must hold at least five characters, since indices 0 to 4 are
				// written.
				SettingsStore.profileName.setCharAt(i, stage.items[i].text.charAt(0));
			}

			// With nothing typed, blankName is stored instead and its length becomes the saved
			// cursor.
			if (cursor == 0) {
				for (int i = 0; i < Strings.blankName.length(); i++) {
					SettingsStore.profileName.setCharAt(i, Strings.blankName.charAt(i));
					cursor = (byte) Strings.blankName.length();
				}
			}
			// The typed length is stored in SettingsStore.nameLength. restoreName reads it back as
			// the cursor.
			SettingsStore.nameLength = cursor;
			OptionsMenu.saveOptions();
			HighScores.instance.addScore(SettingsStore.profileName,
					LoadingScreen.loadState.score);
			engine.changeState(Balance.highScoresId);
		} else if (keyCode == -1 || keyCode == 50) {
			// Steps 11 items, which is one grid column because letters fill column by column;
			// clamped at the first letter.
			startIndex = (startIndex - 11 >= 0) ? startIndex - 11 : 0;
		} else if (keyCode == -2 || keyCode == 56) {
			// Clamped to the last letter index, items.length - 6; for example, with 30 items the
			// highest is 24.
			startIndex = (startIndex + 11 < stage.items.length - 1 - 5) ? startIndex + 11
					: stage.items.length - 1 - 5;
		}
		stage.items[stage.selectedIndex].frame = 0;
		stage.selectedIndex = startIndex + 5;
		stage.items[stage.selectedIndex].frame = 1;
		stage.handleKey(keyCode);
		if (cursor < 5)
			highlighted[cursor] = true;
		super.onKeyPressed(keyCode);
	}

	// / <summary>
	// / Restores the saved name.
	// / </summary>
	private void restoreName() {
		for (int i = 0; i < 5; i++) {
			highlighted[i] = false;
		}
		// A saved name starting with blankName counts as empty, so entry starts at box 0.
		if (SettingsStore.profileName.toString().substring(0, 3).compareTo(Strings.blankName.toString()) == 0) {
			cursor = 0;
			highlighted[cursor] = true;
		} else {

			cursor = SettingsStore.nameLength;
			// Copies every character of profileName, so it must not be longer than the item list.
			for (int i = 0; i < SettingsStore.profileName.length(); i++) {
				highlighted[i] = false;
				stage.items[i].text
						.setCharAt(0, SettingsStore.profileName.charAt(i));
			}
			if (cursor < 5) {
				highlighted[cursor] = true;
			}
		}
	}

	public final boolean onLoad(Object param) {
		super.onLoad(param);
		restoreName();
		return true;
	}

	private void buildLayout() {
		int[] column = { -1, 15, 7, 5, 5, 5, 5, 5, 5, -1 };
		int[] row = { -1, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, -1 };
		stage = LayoutBuilder.create(Balance.charset.length - 8 + 5, column,
				row, 240,
				320,
				(byte) 0, (byte) 1);

		stage.listener = this;

		int n = 0;
		int nchar = 0;
		// Five name boxes plus the shown letters: charset index 0 and indices 9 onward,
		// charset.length - 8 in all.
		itemEnabled = new boolean[Balance.charset.length - 8 + 5];
		highlighted = new boolean[Balance.charset.length - 8 + 5];

		Image img = (Image) ResourceManager.getInstance().getResource("TLO_FONT",
				SplashScreen.sceneId);
		SpriteSheet ss = new SpriteSheet(img, 3);

		// Name boxes
		for (int r = 0; r < 5; r++) {
			stage.addItem(2, 100, 10, -1, 1, 0 + r - 2 + 6,
					17, 17, ss, new StringBuffer(" "),
					0, 0);
			itemEnabled[r] = true;
			highlighted[r] = false;
		}

		// Letter grid
		for (int colIndex = 0; colIndex < column.length - 2; colIndex++) {
			// Fills all 11 rows of one column before moving to the next of the 8 columns.
			for (int rowIndex = 0; rowIndex < row.length - 2; rowIndex++) {
				if (nchar < Balance.charset.length) {
					stage.addItem(4, n++, colIndex + 2, rowIndex + 1, ss, new StringBuffer(
							"" + Balance.charset[nchar]));
					itemEnabled[n - 1 + 5] = true;
					highlighted[n - 1 + 5] = false;
					// After index 0 the walk jumps to 9, so charset entries 1 to 8 get no grid
					// cell.
					nchar = (nchar == 0) ? 9 : nchar + 1;
				}
			}
		}
		cursor = 0;
		highlighted[cursor] = true;
		onUpdate();
	}

	public final void onUpdate() {
		centerMessage = Strings.nameEntryCenterLabel;
		topMessage = Strings.nameEntryTopLabel;
		bottomMessage = Strings.nameEntryBottomLabel;
	}

}
