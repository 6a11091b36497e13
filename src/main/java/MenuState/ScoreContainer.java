/*
 * Holds one high-score entry, a fixed-length name and a score, and converts it to and from record
 * bytes. Each name character is written as a two-byte char, then the score as a four-byte int, so
 * a five-character name gives a 14-byte record. fromBytes reads as many chars as the buffer
 * already holds, so the name length must match on both sides.
 */
package MenuState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.Persistable;

public class ScoreContainer
  implements Persistable
{
  /**
   * Five spaces set the name length that both conversions loop over.
   */
  public StringBuffer playerName = new StringBuffer("     ");
  public int score;
  public int recordId;

  public final Persistable fromBytes(byte[] data)
  {
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    try {
      for (int i = 0; i < this.playerName.length(); i++) {
        this.playerName.setCharAt(i, dis.readChar());
      }
      this.score = dis.readInt();
      dis.close();
      bais.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return null;
  }

  public final byte[] toBytes()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      for (int i = 0; i < this.playerName.length(); i++) {
        dos.writeChar(this.playerName.charAt(i));
      }
      dos.writeInt(this.score);
      dos.close();
      baos.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }

    return baos.toByteArray();
  }

  /**
   * Each instance keeps the id of its own record.
   */
  public final void setId(int recordId) {
    this.recordId = recordId;
  }
  public final int getId() {
    return this.recordId;
  }
}
