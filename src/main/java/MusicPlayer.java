/*
 * Wraps one looping MIDI player loaded from /sound/<index>.mid, which starts only while
 * BaseScreen.soundEnabled is set. Errors in creation, start and stop are swallowed, so a track
 * that fails to load stays silent.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private Player player;

    public MusicPlayer(int index) {
        InputStream is = getClass().getResourceAsStream(
                new StringBuffer().append("/sound/").append(index).append(".mid").toString());
        try {
            this.player = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats the track until stop is called.
            this.player.setLoopCount(-1);
        } catch (MediaException e) {
        } catch (IOException e) {
        }
    }

    public final void stop() {
        try {
            this.player.stop();
        } catch (Exception e) {
        }
    }

    public final void play() {
        if (BaseScreen.soundEnabled) {
            try {
                this.player.start();
            } catch (Exception e) {
            }
        }
    }
}
