package unnamed;

/**
 * The state vector is created in the constructor, so it is never null after construction.
 */
public final class Cell {
    public byte code;
    public FixedVector2 state;

    public Cell() {
        state = new FixedVector2();
    }
}
