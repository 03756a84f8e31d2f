import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one player over javax.microedition.media, as SplashScreen.StartPlay plays
 * /res/26.mid, and a volume level from 0 (silent) to 100.
 */
class Sound {
    static int volume;
    static Player player;

    static void setVolume(int level) {
        volume = level;
        if (level == 0) {
            stop();
        }
    }

    /** Plays /res/name once per count, or without end when loop is set; silent at volume 0. */
    static void Music(String name, boolean loop, int count) {
        stop();
        if (volume == 0) {
            return;
        }
        // A file that cannot be found or played leaves the game silent, as in StartPlay.
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream("/res/" + name),
                    name.endsWith(".mid") ? "audio/midi" : "application/vnd.smaf");
            player.setLoopCount(loop ? -1 : count);
            player.realize();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
            player.start();
        } catch (Exception e) {
            player = null;
        }
    }

    static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
