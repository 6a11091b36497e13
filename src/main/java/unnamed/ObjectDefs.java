/*
 * Reads entity templates from a binary resource into the static entries array. The resource holds
 * a count byte, then a fixed sequence of fields for each entry. Special templates are picked out
 * by faction code and name into missileEntry and into Balance's entry fields. The hashtable passed
 * in is only cleared. If a read fails, the trace is printed and the stream closed, and the entries
 * read so far stay in place.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class ObjectDefs {


    public static boolean[] loaded;
    public static EntityTemplate[] entries;
    public static EntityTemplate missileEntry;


    public ObjectDefs(String resourcePath, Hashtable hashtable) {
        hashtable.clear();
        DataInputStream inputStream = new DataInputStream(getClass().getResourceAsStream(resourcePath));
        try {
            // The count byte is signed, so at most 127 templates fit.
            EntityTemplate[] templates = new EntityTemplate[inputStream.readByte()];
            entries = templates;
            loaded = new boolean[templates.length];
            for (int i = 0; i < entries.length; i++) {
                loaded[i] = false;
                entries[i] = new EntityTemplate();
                entries[i].kind = inputStream.readByte();
                entries[i].name = inputStream.readUTF();
                entries[i].imagePath = inputStream.readUTF();
                entries[i].faction = inputStream.readByte();
                entries[i].turretMinIndex = inputStream.readByte();
                entries[i].turretMaxIndex = inputStream.readByte();
                entries[i].spawnMode = inputStream.readByte();
                entries[i].flags = inputStream.readByte();
                // radius and health are unsigned, 0 to 255. damage and baseHealth are multiplied
                // by 32, and category turns a byte b into (b << 16) / 60, so 30 gives 32768.
                entries[i].radius = (inputStream.readByte() & 255);
                entries[i].health = (inputStream.readByte() & 255);
                entries[i].damage = inputStream.readByte() << 5;
                entries[i].category = ((inputStream.readByte() << 16) / 60);
                entries[i].aiFlags = inputStream.readByte();
                entries[i].baseHealth = inputStream.readByte() << 5;
                // Faction 4 is tested before the names, and a later matching entry replaces an
                // earlier one.
                if (entries[i].faction == 4) {
                    missileEntry = entries[i];
                } else if (entries[i].name.equals("PALIWO")) {
                    Balance.fuelEntry = entries[i];
                } else if (entries[i].name.equals("BONUS")) {
                    Balance.bonusEntry = entries[i];
                } else if (entries[i].faction == 6) {
                    if (entries[i].name.equals("WYBUCH")) {
                        Balance.explosionEntry = entries[i];
                    } else if (entries[i].name.equals("CROSSHAIR")) {
                        Balance.crosshairEntry = entries[i];
                    }
                }
            }
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            try { inputStream.close(); } catch (Exception e) { }
        }
    }
}
