/*
 * Runnable that restarts a SoundPlayer's player on its own thread with a given loop count and
 * volume, stopping it first if it is already playing.
 */
package Main;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class PlayTask implements Runnable {

    private SoundPlayer soundPlayer;
    private final int loopCount;
    private final int volume;

    PlayTask(SoundPlayer soundPlayer, int loopCount, int volume)
    {
    	this.soundPlayer = soundPlayer;
    	this.loopCount = loopCount;
        this.volume = volume;
    }

    public final void run()
    {
        try 
        {
            int state = Player.UNREALIZED;
            // The switch only copies the current state; of all the states, only STARTED changes
            // what follows.
            switch(soundPlayer.player.getState()) 
            {
                case Player.CLOSED : 
                    state =  Player.CLOSED;
                    break;
                case Player.PREFETCHED:
                    state = Player.PREFETCHED;
                    break;
                case Player.REALIZED:
                    state = Player.REALIZED;
                    break;
                case Player.STARTED:
                    state = Player.STARTED;
                    break;
                case Player.UNREALIZED:
                    state = Player.UNREALIZED;
                    break;
            }
            if (state == Player.STARTED) {
                // setLoopCount may not be called on a started player, so the player is stopped
                // first.
                soundPlayer.player.stop(); 
            }
            // A loop count of -1 repeats without end.
            soundPlayer.player.setLoopCount(loopCount);
            soundPlayer.setVolume(volume);
            // A MediaException here is printed and the task ends without playing.
            soundPlayer.player.start();
        } catch (MediaException ex) {
           ex.printStackTrace();
        }
    }
}
