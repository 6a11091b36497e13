/*
 * Loads WAV resources into realized, prefetched players held by a lazily created singleton. For
 * each sound, a volume and an empty Player array are stored at the same index of parallel vectors.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundManager {


    private Vector players = new Vector();
    private Vector playerBuffers = new Vector();
    private Vector volumes = new Vector();
    private static SoundManager instance;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public final Integer loadSound(String str, int i) throws IOException, MediaException {
        InputStream resourceAsStream = getClass().getResourceAsStream(str);
        Player createPlayer = Manager.createPlayer(resourceAsStream, "audio/x-wav");
        createPlayer.realize();
        createPlayer.prefetch();
        this.players.addElement(createPlayer);
        this.playerBuffers.addElement(new Player[0]);
        this.volumes.addElement(new Integer(i));
        // The index serves as the id, so sounds get 0, 1, 2 and so on, because here the three
        // vectors only grow together.
        Integer num = new Integer(this.players.size() - 1);
        return num;
    }

}
