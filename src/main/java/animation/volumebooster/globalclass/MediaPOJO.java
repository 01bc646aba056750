/*
 * Holds one MediaPlayer in a static field that getMp reads back, shared across the process.
 */
package animation.volumebooster.globalclass;

import android.media.MediaPlayer;

public class MediaPOJO {

    public static MediaPlayer mp;

    public static MediaPlayer getMp() {
        return mp;
    }

    public static void setMp(MediaPlayer mp) {
    }
}
