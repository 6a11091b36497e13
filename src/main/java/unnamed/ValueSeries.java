/*
 * Parses a series of byte values, each paired with a label id, from a line reader, and keeps a
 * cursor that advance and retreat move one step at a time within the series.
 */
package unnamed;

// Series with string representations
public final class ValueSeries {

    /**
     * The origin line is stored shifted left by 16, so "3" becomes 196608.
     */
    public int origin, index = 0;
    public byte values[], labelIds[];

    /**
     * Lines are read in a fixed order: origin, count, then count pairs of value and label id.
     */
    public ValueSeries(LineReader reader) {
        // Origin
        origin = Integer.valueOf(LineReader.readLine(reader)).intValue() << 16;

        // Size
        values = new byte[Integer.valueOf(LineReader.readLine(reader)).intValue()];
        labelIds = new byte[values.length];

        // Contents
        for (int i = 0; i < values.length; ++i) {
            values  [i] = Byte.parseByte(LineReader.readLine(reader));
            labelIds[i] = Byte.parseByte(LineReader.readLine(reader));
        }
    }

    // Advances one position
    public final boolean advance() {
        // The cursor stops at the last entry; on an empty series this returns false.
        if (index < labelIds.length - 1) {
            ++index;
            return true;
        }
        return false;
    }

    // Returns to last position
    public final boolean retreat() {
        if (index > 0) {
            --index;
            return true;
        }
        return false;
    }

    // Current value label
    public final StringBuffer label() {
        return Strings.labels[labelIds[index]];
    }

    // Gets current value
    public final int value() {
        return values[index];
    }
}
