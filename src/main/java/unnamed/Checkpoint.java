/*
 * Places a projected sprite at a chosen map cell: it loads frames from that cell's object
 * definition, copies the cell's x and y, marks itself selected and samples the terrain height
 * there.
 */
package unnamed;

import java.util.Hashtable;

public final class Checkpoint extends ProjectedSprite {

    public boolean selected = false;

    public final void applySelection(Placement selectedCell) {
        applyEntries(
            ObjectDefs.entries[selectedCell.code],
            Level.instance.objectTable);

        super.position.x = selectedCell.state.x;
        super.position.y = selectedCell.state.y;
        selected = true;
        // Runs after the position copy, so the height is sampled at the new x and y.
        height = GameState.level.renderer.heightAt(
            super.position.x,
            super.position.y);
    }

    private void applyEntries(EntityTemplate template, Hashtable pools) {
        setFrames(template.resolve(pools), template.category * 69 >> 16);
    }

}
