package unnamed;

/**
 * An object the map places: its template code and its position (state).
 *
 * The state vector is created in the constructor, so it is never null after construction.
 */
public final class Placement {
    public byte code;
    public FixedVector2 state;

    public Placement() {
        state = new FixedVector2();
    }
}
