/*
 * Callbacks that MusicFocusHelper makes on focus gain, and on loss with a duck flag.
 */
package animation.volumebooster.utils;

/**
 * Told by MusicFocusHelper when audio focus comes back or goes.
 */
public interface MusicFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
