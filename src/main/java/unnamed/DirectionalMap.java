package unnamed;

import java.io.DataInputStream;

// Directional local map
public final class DirectionalMap {

    // Is map valid?
    public boolean valid = true;

    // View angle lies in the mirrored half?
    public boolean wrapped;
    
    // Sprite entries
    private DirectionalFrame entries[];

    // View angle table
    private byte table[][];
    private boolean mirrored;

    // Longest row length
    public int maxRowLength;

    /**
     * Stream layout: angle count, then for each entry a short angle, a row length byte and the row
     * bytes. Then a sprite count byte, a color count byte, int colors and the sprites. The stream
     * is closed at the end.
     */
    public DirectionalMap(DataInputStream stream) throws Exception {
        // Mark map as valid
        valid = true;
        
        // View angle table
        table = new byte[360][];

        // Directional map definition
        int t, viewEntry, rows, minBound = 360, maxBound = 0, maxViewEntry = 0;
        
        int i, pad2, count;

        // Get view directions
        count = stream.readByte() & 0xFF;

        // Initialize maximum row length
        maxRowLength = 0;

        // Parse all rows
        for (i = 0; i < count; ++i) {
            // Fetch view angle
            viewEntry = stream.readShort();
            
            // Compute mirror information
            if (viewEntry > maxViewEntry) {
                // Taken before normalizing, so a negative angle never raises maxViewEntry.
                maxViewEntry = viewEntry;
            }

            // Make the angle non-negative
            for (; viewEntry < 0; viewEntry += 360);

            // To apply afterfill at the beginning of the table
            if (viewEntry < minBound) {
                // Angles are normalized to 0..359 before the bounds are updated.
                minBound = viewEntry;
            }

            // To apply afterfill at the end of the table
            if (viewEntry > maxBound) {
                maxBound = viewEntry;
            }

            // Get directional row length
            rows = stream.readByte() & 0xFF;

            // Reserve space on the index table
            table[viewEntry] = new byte[rows];

            // Read the rest of the row data
            for (t = 0; t < rows; ++t) {
                table[viewEntry][t] = stream.readByte();
            }

            // Update maximum row length
            if (rows > maxRowLength) {
                maxRowLength = rows;
            }
        }

        // Map is mirrored?
        if (maxViewEntry <= 180) {
            // When no angle exceeds 180, only 0..180 is stored and 181..359 mirror it; for
            // example, 270 reuses 90. Angles below minBound copy either the maxBound row or the
            // minBound row. Gaps up to 180 take the nearest lower defined angle.
            mirrored = true;

            // Map does not have all values
            if (maxBound  != maxViewEntry) {
                // Fill in from the left
                for (i = 0;          i < minBound; ++i)     table[i] = table[maxBound];
            }
            else {
                // Fill in from the right
                for (i = 0;          i < minBound; ++i)     table[i] = table[minBound];
            }

            // Fill in empty values
            for (i = minBound,   viewEntry  = i; ++i <= 180;)     if (table[i] != null)  viewEntry = i; else table[i] = table[viewEntry];
            // lookup sets wrapped for these angles so the caller can flip the sprite.
            for (i = 181; i < 360; ++i) table[i] = table[360 - i];
        } else {
            // Without mirroring, the gap after maxBound wraps around to minBound and is filled
            // with the maxBound row. Inner gaps take the nearest lower defined angle.
            mirrored = false;

            // Map has gaps
            for (i = maxBound  + 1; i % 360 != minBound; table[i++ % 360] = table[maxBound]);

            // Fill in empty values
            for (i = minBound, viewEntry = i; ++i < maxBound;)  if (table[i] != null)  viewEntry = i; else table[i] = table[viewEntry];
        }

        // Palette colors
        int paletteColors[];

        // Get number of sprite entries
        pad2 = stream.readByte() & 0xFF;
        // Row bytes read above are indexes into these entries.
        entries = new DirectionalFrame[pad2];

        // Get number of colors
        paletteColors = new int[count = stream.readByte() & 0xFF];

        // Read colors
        for (i = 0; i < count; ++i) {
            // One color table is shared by every sprite of this map.
            paletteColors[i] = stream.readInt();
        }

        // Create color table
        ColorRamp colors = new ColorRamp(paletteColors);
        
        // Read sprites
        for (i = 0; i < pad2; ++i) {
            // Load object
            entries[i] = new DirectionalFrame(stream, false);

            // Assign colors to object
            entries[i].palette = colors;
        }

        // Close input stream
        stream.close();
    }

    // Gets sprite to draw
    public final RleSprite lookup(int viewAngle, int position) {
        // Until valid position
        for (; viewAngle < 0; viewAngle += 360);

        // Wrap angle
        viewAngle %= 360;

        // Compute mirror trigger
        wrapped = viewAngle > 180 && mirrored;

        // Index into table
        byte rows[] = table[viewAngle];

        // Get index into row, negative positions use the first slot
        int slot = position % rows.length;
        // Java's % keeps the sign, so a negative position gives a negative slot, and such slots
        // are clamped to 0. For example, -3 with 4 rows gives 0, and 5 gives 1.
        if (slot < 0) {
            slot = 0;
        }

        // Entry numbers run 0 to 255, so the byte is read unsigned.
        return entries[rows[slot] & 0xFF];
    }

}
