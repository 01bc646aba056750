/*
 * A static Equalizer slot, null until assigned, shared across the process.
 */
package animation.volumebooster.utils;

import android.media.audiofx.Equalizer;

/**
 * Holds the one equalizer that the service and the screen share.
 */
public class Equali {

    public static Equalizer equalizer;
}
