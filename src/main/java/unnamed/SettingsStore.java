/*
 * Saves and restores settings and progress, held in static fields here and in Campaign and
 * LoadingScreen.loadState, as one fixed-order byte record. toBytes writes the fields with
 * DataOutputStream, and fromBytes reads them back in the same order with DataInputStream, so any
 * change to one method's order or field widths must be made in the other too. With the
 * five-character name the constructor sets, the record is 30 bytes: 12 single bytes, 10 bytes of
 * name characters and two 4-byte ints.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore implements Persistable
{
    public static byte difficulty;
    public static byte musicOn;
    public static StringBuffer profileName;
    public static byte nameLength = 0;
    public static int recordId = 0;
    public static byte turnDrift = 5;
    public static byte vibrationOn = 0;
    public static byte introShown = 0;
    public static int languageSlot = -1;
    public static byte continueMode = 0;
    public static byte continueWorld = 0;
    public static byte continueStage = 0;

    /**
     * Overwrites the existing profileName characters in place, so it reads as many characters as
     * the buffer currently holds. Returns null; the restored state lives in the static fields.
     */
    public final Persistable fromBytes(byte[] data)
    {
        ByteArrayInputStream inBuf = new ByteArrayInputStream(data);
        DataInputStream inStream = new DataInputStream(inBuf);
        
        // An IOException, such as a record shorter than expected, is swallowed: fields read before
        // it keep their new values and the rest keep their old ones.
        try
        {
            difficulty = inStream.readByte();
            musicOn = inStream.readByte();

            for (int i = 0; i < profileName.length(); i++)
                profileName.setCharAt(i, inStream.readChar());

            nameLength = inStream.readByte();
            // Campaign is reset before its maxima are restored from the record.
            Campaign.reset();
            Campaign.maxWorld = inStream.readByte();
            Campaign.maxStage = inStream.readByte();
            turnDrift = inStream.readByte();

            vibrationOn = inStream.readByte();
            continueMode = inStream.readByte();
            continueWorld = inStream.readByte();
            continueStage = inStream.readByte();
            LoadingScreen.loadState.playTime = inStream.readInt();
            LoadingScreen.loadState.bestTime = inStream.readInt();
            
            introShown = inStream.readByte();
            // readByte sign-extends, so a languageSlot of -1, stored as 0xFF, reads back as -1.
            languageSlot = inStream.readByte();

            inStream.close();
            inBuf.close();
        }
        catch (IOException e)
        {
        }
        
        return null;
    }

    public final byte[] toBytes()
    {
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        DataOutputStream outStream = new DataOutputStream(outBuf);
        
        byte[] outData;

        try
        {
            outStream.writeByte(difficulty);
            outStream.writeByte(musicOn);

            // Each character takes two bytes, and the buffer's current length decides how many are
            // written.
            for (int i = 0; i < profileName.length(); i++)
                outStream.writeChar(profileName.charAt(i));

            outStream.writeByte(nameLength);
            outStream.writeByte(Campaign.maxWorld);
            outStream.writeByte(Campaign.maxStage);
            outStream.writeByte(turnDrift);
            
            outStream.writeByte(vibrationOn);
            outStream.writeByte(continueMode);
            outStream.writeByte(continueWorld);
            outStream.writeByte(continueStage);
            outStream.writeInt(LoadingScreen.loadState.playTime);
            outStream.writeInt(LoadingScreen.loadState.bestTime);
            
            outStream.writeByte(introShown);
            // writeByte keeps only the low 8 bits of languageSlot. recordId is not part of the
            // record.
            outStream.writeByte(languageSlot);

            outStream.close();
            outBuf.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
                
        outData = outBuf.toByteArray();
        
        return outData;
    }

    /**
     * Each new instance resets profileName to five spaces, which sets how many name characters
     * both methods handle.
     */
    public SettingsStore()
    {
        profileName = new StringBuffer("     ");
    }
    
    public final void setId(int id)
    {
        recordId = id;
    }
    
    public final int getId()
    {
        return recordId;
    }

}
