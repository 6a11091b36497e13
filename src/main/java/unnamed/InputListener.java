package unnamed;

/**
 * Receives the actions of a {@link LayoutBuilder}: FIRE pressed on the selected item.
 */
public interface InputListener {

    /**
     * @param itemIndex index of the selected item in the stage's items
     */
    void handleAction(int itemIndex);
}
