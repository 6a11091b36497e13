package unnamed;

/**
 * Credits screen: the text box scrolls by one line per key press, with up and down buttons enabled
 * from its position.
 */
public final class CreditsScreen extends GameScreen implements InputListener {

    private int slotIndex;
    private int decreaseButton;
    private int increaseButton;
    private int stepSize = 14;

    public CreditsScreen(Byte stateId, GameEngine engine) {
        super(stateId, engine);
        this.buildScreen();
    }

    public final boolean onLoad(Object entry) {
        super.onLoad(entry);
        refreshButtons();
        return true;
    }

    private void refreshButtons() {
        itemEnabled[decreaseButton] = stage.items[slotIndex].value > 0;
        // Increase stays enabled only while value + stepSize < max. With stepSize 14 and max
        // 30 it is enabled up to value 15 and disabled from 16.
        itemEnabled[increaseButton] = stage.items[slotIndex].value + stepSize < stage.items[slotIndex].max;
    }

    public final void onTick(int tick) {
        super.onTick(tick);
    }

    /**
     * Moves the value by exactly one either way, while that button is enabled. Any id other than
     * the two buttons leaves it untouched.
     */
    public final void handleAction(int buttonId) {
        StageItem item;
        int newValue;
        if(buttonId == decreaseButton) {
            item = stage.items[slotIndex];
            newValue = item.value - 1;
        } else {
            if(buttonId != increaseButton) {
                return;
            }

            item = stage.items[slotIndex];
            newValue = item.value + 1;
        }

        // A disabled arrow (at the top or the end of the text) leaves the value as it is.
        if (itemEnabled[buttonId]) item.value = newValue;
    }

    public final void onUpdate() {
        centerMessage = Strings.creditsTitle;
        bottomMessage = Strings.bottomText;
        stage.items[slotIndex].text = Strings.creditsText;
        stage.refreshItem(slotIndex);
    }

    private void buildScreen() {
        centerMessage = null;
            stage = LayoutBuilder.create(3, new int[]{-1, 5, 53, 5, -1}, new int[]{-1}, 240, 320, (byte) 0, (byte) 0);
            stage.listener = this;
            slotIndex = stage.addTextBox(GameScreen.scrollOffset, stepSize * GameScreen.lineHeight, -1, 2, 0, 10, 10, Strings.creditsText, 10);
            decreaseButton = stage.addItem(2, GameScreen.scrollOffset, GameScreen.arrowUpImage.frameHeight * 2, -1, 1, 0, 10, 18, GameScreen.arrowUpImage, null, 0, 0);
            increaseButton = stage.addItem(2, GameScreen.scrollOffset, GameScreen.arrowDownIcon.frameHeight * 2, -1, 3, 0, 34, 18, GameScreen.arrowDownIcon, null, 0, 0);
            animationStates = new byte[]{0, 2, 2};
            // Starting flags only; onLoad and every key press recompute both button entries from
            // the current value.
            itemEnabled = new boolean[]{true, false, true};
            onUpdate();
    }

    public final void onKeyPressed(int keyCode) {
        // After changing state, execution still falls through to the adjustment and super handler
        // below.
        if(keyCode == -7) {
            engine.changeState(Balance.mainMenuId);
        }

        if (keyCode == -1 || keyCode == 50) {
            handleAction(decreaseButton);
        }else if (keyCode == -2 || keyCode == 56) {
            handleAction(increaseButton);
        }

        // Must run after handleAction so the button flags match the new value.
        refreshButtons();
        super.onKeyPressed(keyCode);
    }

}
