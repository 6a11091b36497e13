/*
 * Checks three drawing rules against small hand-made inputs. A six-pixel run-length sprite is
 * built in memory and drawn through four paths into a blank renderer. A colour ramp is tinted,
 * untinted and tinted again, and the bounded random jitter is sampled many times.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/**
 * Rules the play view draws with: run-length sprites, tinted palettes and the speed
 * needle's jitter.
 */
public class DrawingRulesTest {

    static final int C1 = 0xFF112233, C2 = 0xFF445566;

    /** A 6x1 sprite: two transparent pixels, three of colour 1, one of colour 2. */
    static RleSprite sprite() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(6);
        out.writeShort(1);
        // 3 run bits: each byte is length << 5 | colour index
        out.writeByte(3);
        out.writeShort(3);
        out.writeShort(0);
        out.write(new byte[] {2 << 5, 3 << 5 | 1, 1 << 5 | 2});
        out.writeByte(3);
        out.writeInt(0);
        // The palette is written without its alpha byte, yet the expected pixels below carry a
        // full 0xFF alpha.
        out.writeInt(C1 & 0xffffff);
        out.writeInt(C2 & 0xffffff);
        return new RleSprite(new DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())), true);
    }

    @Test
    public void aRunAfterATransparentOneIsDrawnFromItsFirstPixelInEveryDrawPath() throws Exception {
        // source pixel 2 lands on x 4, or on x 5 when mirrored, at 1:1
        int[] plain = {0, 0, 0, 0, C1, C1, C1, C2, 0};
        int[] mirrored = {0, 0, C2, C1, C1, C1, 0, 0, 0};
        // Even paths draw plainly from x 2 and odd paths draw mirrored from x 8. Both have to give
        // the same row as their plain or mirrored counterpart.
        for (int path = 0; path < 4; path++) {
            engine.Renderer r = new engine.Renderer(20, 4, 1, 4);
            RleSprite s = sprite();
            switch (path) {
                case 0: s.drawOpaque(r, 0, 2, 0); break;
                case 1: s.drawOpaqueFlipped(r, 0, 8, 0); break;
                case 2: s.drawScaled(r, 0, 2, 0, 6, 1, 0, 0, 0); break;
                default: s.drawScaledFlipped(r, 0, 8, 0, 6, 1, 0, 0, 0); break;
            }
            // Only the first nine entries of the pixel buffer are compared, which covers the
            // sprite and one blank pixel past it.
            int[] row = new int[9];
            System.arraycopy(r.pixels, 0, row, 0, 9);
            assertArrayEquals("draw path " + path, path % 2 == 0 ? plain : mirrored, row);
        }
    }

    @Test
    public void aTintComesBackAfterAnUntintedCall() throws Exception {
        ColorRamp ramp = new ColorRamp(new int[] {0xFF102030, 0xFF405060});
        ramp.prepare(2, 32768);
        // Copied so the later comparison holds this result, whether or not prepare refills the
        // same array.
        int[] tinted = (int[]) ramp.faded.clone();
        assertTrue(tinted[1] != 0xFF405060);
        // An untinted call has to give back the unchanged second colour.
        ramp.prepare(0, 0);
        assertEquals(0xFF405060, ramp.faded[1]);
        // Tinting again after the reset has to repeat the first tint exactly, so no fading left
        // over from earlier calls may build up.
        ramp.prepare(2, 32768);
        assertArrayEquals(tinted, ramp.faded);
    }

    @Test
    public void theNeedleJitterStaysWithinItsBound() {
        for (int i = 0; i < 200; i++) {
            // Each of 200 draws has to fall in 0..14.
            int r = RandomUtil.nextBoundedHalf(15);
            assertTrue("jitter " + r, r >= 0 && r < 15);
        }
    }
}
