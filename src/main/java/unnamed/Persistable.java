package unnamed;

public interface Persistable {
    /**
     * Contract for objects with a byte-array form and an int value.
     */
    Persistable wrap(byte[] data);

    byte[] getData();

    void setValue(int value);

    int getValue();
}
