// Stands in for the device's visualizer: Robolectric's ShadowVisualizer plus the capture size
// range and maximum capture rate that it leaves to native code (null and 0).
package animation.volumebooster.host;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class ShadowDeviceVisualizer extends ShadowVisualizer {

    @Implementation
    protected static int[] getCaptureSizeRange() {
        // Fixed for every instance here; real hardware reports its own range.
        return new int[]{128, 1024};
    }

    // In milliHertz, as Visualizer reports it.
    @Implementation
    protected static int getMaxCaptureRate() {
        return 20000;
    }
}
