/*
 * Requests lasting audio focus for the music stream with itself as the listener. It then turns
 * AudioManager's focus-change codes into the two MusicFocusable calls. The helper keeps no state
 * of its own; the focusable decides how to react.
 */
package animation.volumebooster.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks AudioManager for full focus on the music stream and hands focus changes to a
 * MusicFocusable.
 */
public class MusicFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private final AudioManager mAudioManager;
    private final MusicFocusable mFocusable;

    public MusicFocusHelper(Context context, MusicFocusable focusable) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mFocusable = focusable;
    }

    /**
     * Returns whether focus was granted.
     */
    public boolean requestFocus() {
        // Passing this registers the helper for later focus changes; abandonFocus passes the same
        // object, which is how AudioManager matches the two calls.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * Returns whether focus was given up.
     */
    public boolean abandonFocus() {
        return mAudioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Lasting and transient loss both arrive as canDuck false; only the loss that allows
        // ducking gives true. Any other code, such as a transient gain, is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                mFocusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                mFocusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                mFocusable.onLostAudioFocus(true);
                break;
        }
    }
}
