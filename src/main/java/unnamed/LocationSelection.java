package unnamed;

import java.util.Hashtable;

public final class LocationSelection extends ProjectedSprite {

    public boolean selected = false;

    public final void applySelection(Cell selectedCell) {
        applyEntries(
            Levels.entries[selectedCell.code],
            GameWorld2.instance.objectTable);

        super.position.valueX = selectedCell.state.valueX;
        super.position.valueY = selectedCell.state.valueY;
        selected = true;
        // Reads the tile under the new position, so it must follow the coordinate copy above.
        height = GameState.level.renderer.getTile(
            super.position.valueX,
            super.position.valueY);
    }

    private void applyEntries(EntityTemplate template, Hashtable pools) {
        // The frame rate is scaled by 69/65536. 1000 gives 69000 >> 16 = 1, and 5000 gives 5.
        setFrames(template.buildFrames(pools), template.frameRate * 69 >> 16);
    }

}
