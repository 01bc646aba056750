// Stands in for the device's equalizer effect: five bands, a -1500..1500 mB level range and the
// ten usual presets, in place of Robolectric's ShadowEqualizer (level range 0..0, no presets).
package animation.volumebooster.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Band levels are kept per instance and start at 0. Enabled state and release come from
 * Robolectric's AudioEffect shadow.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {
    // Frequencies in milliHertz. The ranges are contiguous from 0 up to half of a 48 kHz rate.
    private static final int[] CENTER = {60000, 230000, 910000, 3600000, 14000000};
    private static final int[][] RANGE = {
            {0, 120000},
            {120001, 460000},
            {460001, 1800000},
            {1800001, 7000000},
            {7000001, 24000000}};
    private static final short[] LEVEL_RANGE = {-1500, 1500};
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    // Band levels in millibels, one row per preset in PRESET_NAMES order.
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {300, 0, 0, 200, -100},
            {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300},
            {400, 200, -200, 200, 500},
            {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    private final short[] levels = new short[CENTER.length];

    // Skips the real constructor body, which reads band and preset counts from native code. The
    // AudioEffect constructor still runs.
    @Implementation
    protected void __constructor__(int priority, int audioSession) {
    }

    @Implementation
    protected short getNumberOfBands() {
        return (short) CENTER.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return LEVEL_RANGE.clone();
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        // Here a band outside 0..4, and in usePreset a preset outside 0..9, throws
        // ArrayIndexOutOfBoundsException, where the framework Equalizer reports rejected values as
        // IllegalArgumentException.
        levels[band] = level;
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER[band];
    }

    @Implementation
    protected int[] getBandFreqRange(short band) {
        return RANGE[band].clone();
    }

    /**
     * The band whose range holds the frequency; above the last range, the last band.
     */
    @Implementation
    protected short getBand(int frequency) {
        for (short band = 0; band < RANGE.length - 1; band++) {
            if (frequency <= RANGE[band][1])
                return band;
        }
        return (short) (RANGE.length - 1);
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESET_LEVELS[preset], 0, levels, 0, levels.length);
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESET_NAMES.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return preset >= 0 && preset < PRESET_NAMES.length ? PRESET_NAMES[preset] : "";
    }
}
