/*
 * Launches the app once through AppHarness.start, then checks which layouts show, the title, the
 * bound service, its song titles and the last permission request.
 */
package animation.volumebooster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppHarness {

    @Test
    public void launcherShowsPlayerWithBoundServiceAndItsSongs() throws Exception {
        start(THREE_SONGS);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.musicplayer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_equ).getVisibility());
        assertEquals("Volume Booster", activity.getTitle().toString());
        // assertSame, not assertEquals: the activity must hold the very instance the harness
        // exposes as service.
        assertSame(service, activity.mService);
        assertArrayEquals(new String[]{"Alpha", "Bravo", "Charlie"}, service.songs_array);
        // Audio is asked first, then storage.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
