/*
 * Skips one leading byte of the stream, then lets RleSprite read the frame.
 */
package unnamed;

import java.io.DataInputStream;

public final class DirectionalFrame extends RleSprite {

    public DirectionalFrame(DataInputStream in, boolean reverse) throws Exception {
        in.readByte();
        read(in, reverse);
    }

}
