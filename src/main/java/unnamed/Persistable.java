/*
 * Converts an object to and from bytes and carries an integer id.
 */
package unnamed;

public interface Persistable {
    Persistable fromBytes(byte[] data);

    byte[] toBytes();

    void setId(int value);

    int getId();
}
