package unnamed;

/**
 * A state that knows the engine it runs in.
 */
public abstract class BaseScreen extends EngineState {

    public GameEngine engine;

    public BaseScreen(Byte id, GameEngine engine) {
        this(id, engine, (byte) 0, 0);
    }

    public BaseScreen(Byte id, GameEngine engine, byte flags, int fadeColor) {
        this.id = id;
        this.engine = engine;
        this.flags = flags;
        this.fadeColor = fadeColor;
    }

    /**
     * Pauses or wakes the engine loop (the canvas being hidden or shown).
     */
    public void setPaused(boolean paused) {
        engine.setPaused(paused);
    }
}
