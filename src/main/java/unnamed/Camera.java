/*
 * Keeps a camera's position and its fixed-point projection tables. configure sizes and fills the
 * per-distance tables and the half-width outputBuffer, reusing any array whose length is
 * unchanged, and it must run before drawView. drawView stores the position each frame, rebuilds
 * the edge rays only when the angle changes, and rebuilds outputBuffer only when scale or pitch
 * changes. The static palette is shared by every instance and is filled separately by
 * buildPalette.
 */
package unnamed;

public final class Camera {

    public int x;
    public int y;
    public int z;
    public int angle;
    public int sin;
    public int cos;

    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int dx;
    public int dy;
    public int length;
    public int nearPlane;
    public int farPlane;
    public int[] samples;
    public int sampleCount;
    public static int[] palette;
    public int[] harmonics;
    public int[] inverseHarmonics;
    public int[] outputBuffer;
    public byte[] ramp;
    public byte[] bands;
    public int offset;
    public int bias;
    public boolean flashing;
    private int size;
    private int depth;
    private int halfSize;
    private int cachedScale;
    private int cachedOffset;

    public Camera() {
        // The -100 sentinels make the first setAngle and setScale compute their values.
        cachedScale = -100;
        cachedOffset = -100;
        angle = -100;
    }

    /**
     * sampleValues must not be empty; its last value, after scaling, sets every table to farPlane
     * + 32 entries. farPlane must be at least bandCount + 1, or the band division throws.
     */
    public final void configure(int width, int height, int horizontalFov, int verticalFov, int newOffset, int amplitudeBase, int[] sampleValues, int harmonicScale, int bandCount) {
        size = width;
        halfSize = width >> 1;
        depth = height;
        length = horizontalFov;
        // A new fov changes the view rays, so the next setAngle must rebuild them.
        angle = -100;

        // Distances are divided by 8 here and for the samples, so an amplitudeBase of 800 gives
        // 100.
        nearPlane = (amplitudeBase * 32) >> 8;

        if (samples == null || samples.length != sampleValues.length) {
            samples = new int[sampleValues.length];
        }

        int[] samplesRef = samples;
        for (int index = 0; index < samples.length; index++) {
            samplesRef[index] = sampleValues[index];
        }
        sampleCount = samples.length;

        for (int index = 0; index < sampleCount; index++) {
            samplesRef[index] = (samplesRef[index] * 32) >> 8;
        }
        farPlane = samplesRef[sampleCount - 1];
        offset = newOffset;

        // With a last sample of 800, farPlane is 100 and each table gets 132 entries.
        int tableSize = farPlane + 32;

        if (harmonics == null || harmonics.length != tableSize) {
            harmonics = new int[tableSize];
        }

        int[] harmonicsRef = harmonics;
        int cot = TrigTables.cot(verticalFov >> 1);
        for (int k = 1; k < tableSize; k++) {
            // Entry 0 stays 0 because its divisor would be zero. An int shift distance of 32 is
            // taken mod 32, so harmonicScale is used unchanged.
            harmonicsRef[k] = (((height << 19) / (cot * k)) * (harmonicScale >> 32)) >> 10;
        }

        if (inverseHarmonics == null || inverseHarmonics.length != tableSize) {
            inverseHarmonics = new int[tableSize];
        }

        int[] inverseRef = inverseHarmonics;
        int cot2 = TrigTables.cot(horizontalFov >> 1);
        for (int l = 1; l < tableSize; l++) {
            inverseRef[l] = (width << 17) / (cot2 * l);
        }

        if (ramp == null || ramp.length != tableSize) {
            ramp = new byte[tableSize];
        }

        byte[] rampRef = ramp;
        int rampValue = 0;
        // 32512 is 127 times 256, so the ramp climbs from 0 toward 127 across the table: with 132
        // entries the step is 246 and the last entry is 125.
        int rampStep = 32512 / tableSize;
        for (int index = 0; index < tableSize; index++) {
            rampRef[index] = (byte) (rampValue >> 8);
            if (rampRef[index] < 0) {
                rampRef[index] = Byte.MAX_VALUE;
            }
            rampValue += rampStep;
        }

        if (bands == null || bands.length != tableSize) {
            bands = new byte[tableSize];
        }

        // With farPlane 100 and 4 bands the width is 20. Index 85 gives 4, which is clamped to 3.
        int bandWidth = farPlane / (bandCount + 1);
        byte[] bandsRef = bands;
        for (int index = 0; index < tableSize; index++) {
            bandsRef[index] = (byte) (index / bandWidth);
            if (bandsRef[index] >= bandCount) {
                bandsRef[index] = (byte) (bandCount - 1);
            }
        }

        if (outputBuffer == null || outputBuffer.length != halfSize) {
            outputBuffer = new int[halfSize];
        }
    }

    public static final void buildPalette(int color) {
        // The unsigned shift keeps alpha in 0..255.
        int alpha = (color & ~0xFFFFFF) >>> 24;
        int red = (color & 0xFF0000) >> 16;
        int green = (color & 0xFF00) >> 8;
        int blue = color & 0xFF;

        if (palette == null) {
            palette = new int[32];
        }

        int[] pal = palette;
        for (int level = 0; level < 32; level++) {
            int scaledAlpha = (alpha * level) / 32;
            int scaledRed = (red * level) / 32;
            int scaledGreen = (green * level) / 32;
            int scaledBlue = (blue * level) / 32;
            // Level 0 is all zero and level 31 is 31/32 of each channel; for example, red 255 at
            // level 16 gives 127.
            pal[level] = (scaledAlpha << 24) + (scaledRed << 16) + (scaledGreen << 8) + scaledBlue;
        }
    }

    public final void drawView(int newX, int newY, int newZ, int newAngle, int scale, int pitch) {
        x = newX;
        y = newY;
        z = newZ;
        setAngle(newAngle);
        setScale(scale, pitch);
        // configure must have run first, because harmonics is read here; -z is multiplied before
        // the shift.
        bias = -z * harmonics[farPlane - 1] >> 16;
    }

    private void setAngle(int newAngle) {
        // Maps any angle into 0..359, so -30 becomes 330 and the cache check compares like values.
        int normalized = newAngle % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        if (angle == normalized) {
            return;
        }

        angle = normalized;
        // The field sin receives the cosine-table entry and cos receives the sine-table entry, and
        // the ray formulas below use them that way.
        sin = TrigTables.cosTable[angle];
        cos = TrigTables.sinTable[angle];

        int cot = TrigTables.cot(length >> 1);
        // These are the rays at the two edges of the horizontal fov, each doubled by the shift
        // pair. dx and dy step between them across half the width, which needs a width of at least
        // 2.
        x1 = ((cos - ((sin * cot) >> 10)) << 6) >> 5;
        y1 = -(((sin + ((cos * cot) >> 10)) << 6) >> 5);
        x2 = ((cos + ((sin * cot) >> 10)) << 6) >> 5;
        y2 = -(((sin - ((cos * cot) >> 10)) << 6) >> 5);

        dx = (x2 - x1) / (size >> 1);
        dy = (y2 - y1) / (size >> 1);
    }

    private void setScale(int scale, int pitch) {
        // Rebuilds only when scale or pitch differs from the cached pair; configure must have
        // allocated outputBuffer, since the loop writes into it.
        if (outputBuffer == null || cachedScale != scale || cachedOffset != pitch) {
            cachedScale = scale;
            cachedOffset = pitch;

            int cot = (TrigTables.cot(pitch) * (size >> 1)) >> 2;
            int step = -((cot * 2) / (size >> 1));
            // scale is a percentage of depth in 8.8 fixed point: depth 200 and scale 50 give
            // 25600, which adds 100 after the shift.
            int scaleOffset = (scale * depth << 8) / 100;
            int[] outputRef = outputBuffer;
            for (int j = (size >> 1) - 1; j >= 0; j--) {
                // Filling runs from the last entry down while cot moves by step, so the entries
                // change linearly from about +cot to -cot, around scaleOffset plus offset.
                outputRef[j] = ((cot + scaleOffset) >> 8) + offset;
                cot += step;
            }
        }
    }
}
