/*
 * Picks, starts and stops background music from the saved settings and the current game state, and
 * passes vibration requests on when vibration is enabled. currentTrack, shared by the static
 * methods, records the track last started, so selectMusic leaves an unchanged choice playing;
 * stopMusic and a musicOn of 0 clear it so the next selection starts a track again.
 */
package unnamed;

import framework.MIDletTemplate;

import java.io.IOException;

import javax.microedition.media.MediaException;

public final class MusicController {
	/**
	 * Compared by reference against the same interned string literals it is assigned from, so a
	 * match means selectMusic started that track.
	 */
	private static String   currentTrack;

    public MusicController(short n) {
        SoundManager.getInstance();
    }

	public static void playVibration( int i ) {
	    if ( SettingsStore.vibrationOn > 0 )
	    	MIDletTemplate.vibrate( i );
    }
	
	public static void stopMusic() {
        if ( AudioManager.currentPlayer != null ) {
            AudioManager.releaseAll();
            currentTrack = null;
        }
    }
	
	public static void resumeMusic() {
        if ( AudioManager.currentPlayer == null || AudioManager.currentId == null )
            return;
        AudioManager.replay();
    }
	
	public static void selectMusic() {
		// With musicOn 0 nothing is started or stopped; clearing currentTrack makes a later
		// call start its track again.
		if ( SettingsStore.musicOn == 0 ) {
			currentTrack = null;
			return;
		}//if
	  	try{
	  		// Any state other than Balance.gameId plays Tune3; inside that state even worlds play
	  		// Tune1 and odd worlds Tune2.
	  		if ( GameEngine.instance.getCurrentStateId() != Balance.gameId ) {
	  			if ( currentTrack != "/sound_theme/Tune3.mid" ) {
	  				AudioManager.releaseAll();
	  				AudioManager.play( AudioManager.loadMidi( currentTrack = "/sound_theme/Tune3.mid" ) );
	  			}
		  		return;
	  		}
	    	if ( Campaign.world % 2 == 0 ) {
                if (currentTrack == "/sound_theme/Tune1.mid") return;
                else {
                    AudioManager.releaseAll();
                    currentTrack= "/sound_theme/Tune1.mid";
                    AudioManager.play(AudioManager.loadMidi(currentTrack ));
                }
                return;
            }
	    	if ( currentTrack == "/sound_theme/Tune2.mid" )
	    		return;
            AudioManager.releaseAll();
	    	AudioManager.play( AudioManager.loadMidi( currentTrack = "/sound_theme/Tune2.mid" ) );
	    }
	    catch ( Exception e) {
	    	e.printStackTrace();
	    }	
	}
}
