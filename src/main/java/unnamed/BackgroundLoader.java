package unnamed;

/**
 * A state with nothing of its own to show: entering it opens the main menu.
 */
public final class BackgroundLoader extends BaseScreen {

    public BackgroundLoader(Byte id, GameEngine engine) {
        super(id, engine);
    }

    public final boolean onLoad(Object param) {
        engine.changeState(Balance.mainMenuId);
        return true;
    }
}
