/*
 * Holds a palette of ARGB colours, either wrapped around a given array or read as a count byte
 * followed by that many ints forced opaque. prepare writes a tinted copy into faded and skips the
 * work when start and fade repeat. rotate cycles a range of pixels in place.
 */
package unnamed;

import java.io.DataInputStream;

public final class ColorRamp {

    public int length;
    public int[] pixels;
    public int[] faded;
    public int lastStart;
    public int lastFade;
    public int[] scratch = new int[128];

    public ColorRamp(int[] pixels) {
        this.pixels = pixels;
        length = pixels.length;
    }

    public ColorRamp(DataInputStream dataInputStream) throws Exception {
        length = dataInputStream.readByte();
        // The count byte is read as unsigned, giving 0 to 255 colours.
        if (length < 0) length += 256;

        pixels = new int[length];

        for (int i = 0; i < length; i++) {
            pixels[i] = 0xFF000000 | dataInputStream.readInt();
        }
    }

    public final void prepare(int start, int fade) throws Exception {
        // Below 4096 no tint is applied. lastFade records it, so the next tint is worked out again
        // even when it repeats the one before.
        if (fade < 4096) {
            lastFade = fade;

            if (faded == null || faded.length != pixels.length) {
                faded = new int[pixels.length];
                // Starts as the untinted colours rather than all zero.
                System.arraycopy(pixels, 0, faded, 0, pixels.length);
            } else {

                for (int i = 0; i < faded.length; i++) {
                    faded[i] = pixels[i];
                }
                return;
            }
            return;
        }

        if (start == lastStart && fade == lastFade) {
            return;
        }

        lastStart = start;
        lastFade = fade;

        if (faded == null || faded.length != length) {
            faded = new int[length];
        } else {

            for (int i = 0; i < faded.length; i++) {
                faded[i] = 0;
            }
        }
        // Clearing the low 4 bits of each channel lets the product with colorY, at most 15 here,
        // grow by 4 bits without reaching the next channel, and the shift by 4 brings each channel
        // back. With fade 32768, colorY is 8 and colorX is start times 8.
        int colorX = start * (fade >> 12);
        int colorY = (0x10000 - fade) >> 12;
        for (int i = length - 1; i >= 0; i--) {
            faded[i] = 0xFF000000 | (((pixels[i] & 0x00F0F0F0) * colorY + colorX) >> 4);
        }
    }

    public final void rotate(int start, int length, int shift) {

        if (start + length > pixels.length) {
            return;
        }

        if (shift == 0) {
            return;
        }

        for (int i = 0; i < length; i++) {
            scratch[i] = pixels[start + i];
        }
        for (int i = 0; i < length; i++) {
            // Entry i takes the entry shift places before it, so length 4 with shift 1 moves the
            // last entry to the front. length must fit the 128-entry scratch, and shift must not
            // exceed length.
            pixels[start + i] = scratch[((i - shift) + length) % length];
        }
    }
}
