/*
 * Shows the help text in a scrollable text box with an up arrow and a down arrow. The text box's
 * value is the scroll position. Each key press steps it through handleAction, and then the arrows'
 * itemEnabled flags are recomputed from the new position, so the next step reads flags that match
 * where the text now is. The back key returns to the main menu.
 */
package unnamed;

/**
 * Screen showing a scrollable area with up and down arrows.
 */
public final class HelpScreen extends GameScreen implements InputListener {
    /**
     * Number of text lines the box shows, found by integer division. The box is built this many
     * lines tall, and the same count is added to the scroll position when testing whether more
     * text lies below.
     */
    private static final int sliderMargin = 169 / lineHeight - 2;

    private int sliderId;

    private int rightButtonId;

    private int leftButtonId;

    public HelpScreen(Byte id, GameEngine engine) {
        super(id, engine);
        buildItems();
    }

    public final boolean onLoad(Object param) {
        super.onLoad(param);
        // Same rule as after a key, so a text that fits shows no down arrow.
        itemEnabled[leftButtonId] = (stage.items[sliderId].value > 0);
        itemEnabled[rightButtonId] = (stage.items[sliderId].value + sliderMargin < stage.items[sliderId].max);
        return true;
    }

   public final void onKeyPressed(int keyCode) {
      if (keyCode == -7) engine.changeState(Balance.mainMenuId);
      else if (keyCode == -2 || keyCode == 56) handleAction(2);
      else if (keyCode == -1 || keyCode == 50) handleAction(3);

      // Recomputed after the step, because handleAction reads these flags. With max 10 and a
      // margin of 6, the down arrow stays enabled for positions 0 to 3, so scrolling stops at
      // position 4.
      itemEnabled[leftButtonId] = (stage.items[sliderId].value > 0);
      itemEnabled[rightButtonId] = (stage.items[sliderId].value + sliderMargin < stage.items[sliderId].max);

      super.onKeyPressed(keyCode);
   }

    /**
     * Moves the slider: 3 steps it back, 2 steps it forward, while that arrow is enabled.
     */
    public final void handleAction(int direction) {
        if (direction == 3 && itemEnabled[leftButtonId]) stage.items[sliderId].value--;
        else if (direction == 2 && itemEnabled[rightButtonId]) stage.items[sliderId].value++;
    }

    public final void onUpdate() {
        centerMessage = Strings.helpLabel;
        bottomMessage = Strings.backKeyText;

        stage.items[sliderId].text = Strings.helpText;
    }

    // -- Building methods ---------------------------------------------------------------------------------------------------------------------------------------------------

    private void buildItems() {
        stage = LayoutBuilder.create(3, new int[] {-1, 5, 53, 5, -1}, new int[] {-1}, 240, 320, (byte) 0, (byte) 0);
        stage.listener = this;

      sliderId = stage.addTextBox(scrollOffset, sliderMargin * lineHeight, -1, 2, 0, 10, 10, Strings.helpText, 10);

        leftButtonId =
                stage.addItem(2, scrollOffset, arrowUpImage.frameHeight * 2, -1, 1, 0, 10, 18, arrowUpImage,
                        null, 0, 0);

        rightButtonId =
                stage.addItem(2, scrollOffset, arrowDownIcon.frameHeight * 2, -1, 3, 0, 10, 18, arrowDownIcon,
                        null, 0, 0);

        animationStates = new byte[] {0, 2, 2};
        itemEnabled = new boolean[] {true, false, true};

        onUpdate();
    }
}
