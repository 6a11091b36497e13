/*
 * Converts the current save point to a record byte array and back: the saved scene id and the
 * level's step count as two ints, followed by whatever the hero writes itself. fromBytes reads
 * into the same static objects in the same order, so both methods must change together.
 */
package GameState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Level;
import unnamed.LoadingScreen;
import unnamed.Persistable;

public class SavedContainer
  implements Persistable
{
  public int recordId;

  /**
   * Writes into static game state rather than building a new object, so the level and hero must
   * exist before this runs; the return value is null.
   */
  public final Persistable fromBytes(byte[] data)
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      LoadingScreen.loadState.savedScene = dis.readInt();
      Level.instance.stepCount = dis.readInt();
      Level.primaryHero.load(dis);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public final byte[] toBytes() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      dos.writeInt(LoadingScreen.loadState.savedScene);
      dos.writeInt(Level.instance.stepCount);
      Level.primaryHero.save(dos);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return baos.toByteArray();
  }

  /**
   * Each instance keeps the id of its own record.
   */
  public final void setId(int recordId)
  {
    this.recordId = recordId;
  }
  public final int getId() {
    return this.recordId;
  }
}
