package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsStore implements Persistable
{
    public static byte formatVersion;
    public static byte formatRevision;
    public static StringBuffer profileName;
    public static byte soundLevel = 0;
    public static int savedScore = 0;
    public static byte vibrationLevel = 5;
    public static byte lastLevel = 0;
    public static byte unlockedCount = 0;
    public static int selectedSlot = -1;
    public static byte flagA = 0;
    public static byte flagB = 0;
    public static byte flagC = 0;

    /**
     * Must read fields in exactly the order serialize writes them. With the 5-char name the record
     * is 30 bytes: 2 + 10 + 4 + 4 + 8 + 2.
     */
    public final Persistable fromBytes(byte[] data)
    {
        ByteArrayInputStream inBuf = new ByteArrayInputStream(data);
        DataInputStream inStream = new DataInputStream(inBuf);
        
        try
        {
            // On short data readByte throws EOFException. Fields read so far keep their new
            // values, and the rest keep their old ones.
            formatVersion = inStream.readByte();
            formatRevision = inStream.readByte();

            // The name length comes from the existing buffer, so the constructor must have run
            // before load.
            for (int i = 0; i < profileName.length(); i++)
                profileName.setCharAt(i, inStream.readChar());

            soundLevel = inStream.readByte();
            // Reset before reading, so the options stay at defaults if the data ends before them.
            Options.reset();
            Options.maxWorld = inStream.readByte();
            Options.maxStage = inStream.readByte();
            vibrationLevel = inStream.readByte();

            lastLevel = inStream.readByte();
            flagA = inStream.readByte();
            flagB = inStream.readByte();
            flagC = inStream.readByte();
            LoadingScreen.loadState.playTime = inStream.readInt();
            LoadingScreen.loadState.bestTime = inStream.readInt();
            
            unlockedCount = inStream.readByte();
            // Stored as one signed byte, so -1 survives but only values from -128 to 127
            // round-trip.
            selectedSlot = inStream.readByte();

            inStream.close();
            inBuf.close();
        }
        catch (IOException e)
        {
        }
        
        // Always returns null. The result is applied to the static fields only.
        return null;
    }

    public final byte[] toBytes()
    {
        ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
        DataOutputStream outStream = new DataOutputStream(outBuf);
        
        byte[] outData;

        try
        {
            outStream.writeByte(formatVersion);
            outStream.writeByte(formatRevision);

            // writeChar uses two bytes per character.
            for (int i = 0; i < profileName.length(); i++)
                outStream.writeChar(profileName.charAt(i));

            outStream.writeByte(soundLevel);
            outStream.writeByte(Options.maxWorld);
            outStream.writeByte(Options.maxStage);
            outStream.writeByte(vibrationLevel);
            
            outStream.writeByte(lastLevel);
            outStream.writeByte(flagA);
            outStream.writeByte(flagB);
            outStream.writeByte(flagC);
            outStream.writeInt(LoadingScreen.loadState.playTime);
            outStream.writeInt(LoadingScreen.loadState.bestTime);
            
            outStream.writeByte(unlockedCount);
            // writeByte keeps only the low 8 bits of selectedSlot. savedScore is not part of the
            // record.
            outStream.writeByte(selectedSlot);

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

    public SettingsStore()
    {
        // Fixes the stored name at 5 characters, and both load and serialize depend on that
        // length.
        profileName = new StringBuffer("     ");
    }
    
    public final void setId(int sc)
    {
        savedScore = sc;
    }
    
    public final int getId()
    {
        return savedScore;
    }

}
