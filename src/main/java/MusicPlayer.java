/*
 * Plays one looping MIDI track at a time from the JAR through a single shared Player. playMusic
 * either restarts the current track's player or closes it and builds a new one with loadTrack,
 * whose listener restarts the track at end of media. Volume is held as a step from 0 to 6 and
 * applied to the player's VolumeControl at ten times that level. Pausing only stops the player, so
 * resuming restarts currentTrack on the kept player; releasePlayer closes it.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class MusicPlayer {
    
	static int volume = 6;
	static boolean enabled = true;
	    
	/**
	 * true raises and false lowers the step by one, clamped to 0..6, then applies it; step 6 maps
	 * to media level 60.
	 */
	public static void adjustVolume(boolean direction) {

	        int gap = 1;
	        int MAX_VOLUME = 6;
	        if (direction == true) {
	             volume += gap;
	             if (volume > MAX_VOLUME)
	             volume = MAX_VOLUME;
	        } 
	        else {
	             volume -= gap;
	             if (volume < 0) volume = 0;
	        }
	        setVolumeLevel(volume);
	}
	   
	/**
	 * Level on the VolumeControl 0..100 scale, ten times the step set through setVolumeLevel.
	 */
	private static int mediaVolume = 6 * 10;

	public static void setVolumeLevel(int newLevel) {
	    mediaVolume = newLevel * 10;
	    applyVolume(mediaVolume);
	}
	
    private static int currentTrack = 0;
    
    static Display disp; 
    
    public static void setDisplay (Display disp){
    	MusicPlayer.disp = disp;
    }
    
    /**
     * Stops without closing, so resumeMusic restarts the same player from where it stopped.
     */
    public static void pauseMusic(){
    	stopMusic();
	}

    public static void resumeMusic(){
    	playMusic(currentTrack);
    }
    
    final static String[] path = new String[]{ 
    		"/mid/bg.mid",
    		"/mid/gameover.mid",
    		"/mid/fp.mid",
    		"/mid/menu.mid", 
    		"/mid/win.mid",
    };
    
    static String statusMessage = "";
    static String errorMessage = "";
    static Player player;
    static VolumeControl vc;

	/**
	 * Realizes and prefetches the player so start has little delay; any exception is ignored.
	 */
	public static void loadTrack(int num) {
		statusMessage = "";
        try {
            InputStream in = Class.forName("MusicPlayer").getResourceAsStream(path[num]);
            player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            PlayerListener pl;
            pl = new PlayerListener() {
                public void playerUpdate(Player p, String event, Object eventData) {
                    // restart the track when it ends so that it loops
                    if (event == PlayerListener.END_OF_MEDIA) {
                        try {
                        	p.start(); 
                            statusMessage = "new music started";
                        } catch (Exception e) {
                            errorMessage += "play exception " + e;
                        }
                    }
                }
            };
            player.addPlayerListener(pl);  
            // setVolumeLevel updates mediaVolume, which the next lines then set on the control.
            setVolumeLevel(volume);
            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
            vc.setLevel(mediaVolume);
        } catch (Exception e) {
        }
	}
	
    public static void playMusic(int num) {
    	// Indexes outside path return without touching the player.
    	if (num >= path.length) return;
    	if (num < 0) return;
    	 try {  
    		// resume the current track instead of reloading it
    		if (currentTrack == num && player != null) { 
            	if (player.getState() == Player.STARTED) return;  
    			player.start(); 
    			return;
            }
          	 
    		// A different track closes the old player first so only one player exists at a time.
    		if (player != null){
				player.stop(); 
				player.close();
				player = null;
    		}
         
			
        	 loadTrack(num);
        	 if (player != null){
        		 player.start(); 
        		 statusMessage = ""+num+" started";
        	 }
            
        } catch (Exception e) { 
        }
        currentTrack = num; 
    }
    
    public static void stopMusic(){ 
    	if (player != null) {
    		// A closed player is not stopped again.
    		if (player.getState() == Player.CLOSED) return;
    	} 
    	try {
    		if (player != null){
	    		player.stop();
	    		statusMessage = "music stopped";
    		}    
    	} catch (Exception e) {
		}
    }
    
    /**
     * Does nothing without a player; mediaVolume is still applied by the next loadTrack.
     */
    private static void applyVolume(int v) {
        try{
        	if (player != null) {
               vc = (VolumeControl)player.getControl("VolumeControl");
               vc.setLevel(v);
            
           }
        } catch (Exception e) { 
        }
    }
     
    public static void releasePlayer (){
    	try {
    		if (player != null){
    			player.stop();
    			player.close();
    		}
    	} catch (Exception e) {
		} finally{
			// Always cleared, so the next playMusic builds a fresh player.
			player = null;
		}
    }
}
