package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * One entry of /objects.obj, filled by ObjectDefs. The frames live in a shared table keyed by
 * imagePath, so templates with the same .ars path share one DirectionalMap.
 */
public final class EntityTemplate {

    /** Index of this entry in ObjectDefs.entries (the id stored in the file). */
    public byte kind;
    public String name;
    /** Path of the .ars frames, also the key in the frame table. */
    public String imagePath;
    /** 1 must be killed, 2 and 3 are pickups, 4 the missile, 6 an effect, 7 a checkpoint. */
    public byte faction;
    public byte turretMinIndex;
    public byte turretMaxIndex;
    /** 0 on the ground, 1 at terrain height, 2 in the air. */
    public byte spawnMode;
    public byte flags;
    public int radius;
    public int health;
    public int damage;
    /** 16.16 scale of the sprite; also the collision size. */
    public int category;
    public byte aiFlags;
    public int baseHealth;

    /**
     * Returns the frames for imagePath from the table, loading and storing them on first use.
     * Returns null when they cannot be loaded.
     */
    public final DirectionalMap resolve(Hashtable table) {
        DirectionalMap frames = (DirectionalMap) table.get(imagePath);
        if (frames == null) {
            try {
                InputStream in = getClass().getResourceAsStream(imagePath);
                if (in == null) {
                    return null;
                }
                frames = new DirectionalMap(new DataInputStream(in));
                table.put(imagePath, frames);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }
        return frames;
    }

    /**
     * True only when the frames are already in the table, so asking does not load them.
     */
    public final boolean canLoad(Hashtable table) {
        return table.get(imagePath) != null;
    }

    /**
     * Returns the first live entity of the list, or null.
     */
    public final GameEntity findTarget(GameEntity[] entities) {
        if (entities != null) {
            for (int i = 0; i < entities.length; i++) {
                if (entities[i] != null && entities[i].active && !entities[i].dead) {
                    return entities[i];
                }
            }
        }
        return null;
    }
}
