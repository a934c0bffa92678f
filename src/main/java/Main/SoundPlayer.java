/*
 * Wraps an MMAPI Player and its VolumeControl, both assigned from outside, to start playback on a
 * background PlayTask, set the volume and stop.
 */
package Main;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

//Player的使用者类  Sound Player
public final class SoundPlayer implements PlayerListener 
{

	Player player;
    VolumeControl volumeControl;

    public final void setVolume(int volume)
    {
        // Does nothing when no volume control was assigned; VolumeControl levels run from 0 to
        // 100.
        if(volumeControl != null)
        	volumeControl.setLevel(volume);
    }
    
    // plays on a separate thread, always looping endlessly
    public final void play(int loopCount, int volume) 
    {
        if (player != null)
        {
        	// Each call starts a new thread, so overlapping calls can restart the player more than
        	// once.
        	Thread playThread = new Thread(new PlayTask(this, -1, volume));
        	playThread.start();
        }
    }

    //relize a interface extends a PlayerListener
    public final void playerUpdate(Player player, String event, Object eventData) 
    {
    }

    //stop method
    public final void stop() 
    {
        // Only a started player is stopped; the media time is printed afterwards.
        if (player != null && player.getState() == Player.STARTED) 
        {
            try
            {
            	player.stop();
            	System.out.println("The Player stoped here:" + player.getMediaTime() + "State " + player.getState());
            } 
            catch(MediaException ex) 
            {
            	ex.printStackTrace();
            	System.out.println(ex);
            }
        }
    }
    
}
