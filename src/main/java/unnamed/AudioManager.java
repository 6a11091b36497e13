/*
 * Loads MIDI resources into realized, prefetched players kept in a static table under Integer ids,
 * and plays one of them at a time. currentPlayer and currentMusicId follow the player started
 * last, and currentMusicId is cleared once that player is stopped. currentId keeps the last
 * started id so that replay can restart it. Volume changes reach only the current player, and
 * releaseAll closes and forgets every player, so ids handed out after it start again at 0.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioManager {

    public static Integer currentId = null;
    private static final Hashtable players = new Hashtable();

    private static final Object lock = new Object();

    public static Integer currentMusicId = null;
    public static Player currentPlayer = null;

    public static Integer loadMidi(String str) throws IOException, MediaException {
        InputStream resourceAsStream = AudioManager.class.getResourceAsStream(str);
        Player createPlayer = Manager.createPlayer(resourceAsStream, "audio/midi");
        createPlayer.realize();
        createPlayer.prefetch();
        // The id is the table size before the insert, so successive loads give 0, 1, 2 and so on;
        // only releaseAll empties the table.
        Integer num = new Integer(players.size());
        players.put(num, createPlayer);
        return num;
    }

    public static void replay() {
        // stopMusic clears currentMusicId, so the last started id is replayed; releaseAll leaves
        // no player to restart.
        if (currentPlayer == null || currentId == null) {
            return;
        }
        play(currentId);
    }

    public static void play(Integer num) {
        // A loop count of -1 makes the MMAPI player repeat until it is stopped.
        playLooped(num, -1);
    }

    private static void playLooped(Integer num, int i) {
        try {
            // The old player is stopped only while music is marked as playing, since after
            // stopMusic it is already stopped.
            if (currentMusicId != null) {
                currentPlayer.stop();
            }
            // An id missing from the table leaves currentPlayer null, so the next call throws and
            // is rethrown below as a RuntimeException with the message.
            currentPlayer = (Player) players.get(num);
            currentPlayer.setLoopCount(i);
            currentPlayer.start();
            currentMusicId = num;
            currentId = num;
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("playMusic Exception: ").append(e.getMessage()).toString());
        }
    }

    public static void stopMusic() {
        if (currentMusicId == null) {
            return;
        }
        try {
            currentPlayer.stop();
            // currentId and currentPlayer are kept so that replay can restart the same music.
            currentMusicId = null;
        } catch (Exception e) {
            throw new RuntimeException(new StringBuffer().append("playMusic Exception: ").append(e.getMessage()).toString());
        }
    }

    private static VolumeControl getVolumeControl() {
        if (currentPlayer == null) {
            return null;
        }
        VolumeControl control = (VolumeControl) currentPlayer.getControl("VolumeControl");
        if (control == null) {
            // A player that offers no VolumeControl makes setVolume fail with this exception
            // rather than doing nothing.
            throw new RuntimeException("VolumeControl not supported.");
        }
        return control;
    }

    public static void setVolume(int i) {
        if (currentPlayer == null) {
            return;
        }
        VolumeControl volumeControl = getVolumeControl();
        if (volumeControl != null) {
            // VolumeControl works on a 0 to 100 scale and clamps values outside it.
            volumeControl.setLevel(i);
        }
    }

    public static void releaseAll() {
        if (!players.isEmpty()) {
            Enumeration elements = players.elements();
            while (elements.hasMoreElements()) {
                Player player = (Player) elements.nextElement();
                // Players that are already closed are skipped.
                if (player.getState() != Player.CLOSED) {
                    player.close();
                }
            }
        }
        players.clear();
        currentMusicId = null;
        currentPlayer = null;
    }
}
