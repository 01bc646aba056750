/*
 * Gives each test a fresh app run. start clears the app's static state, installs the host with the
 * given songs, takes MainActivity through create, start, resume and visible, and waits for the
 * song list. The helpers then drive the UI on the paused main looper, where time moves only when
 * idle is called. Each action is therefore followed by an idle long enough for the work it posted.
 */
package animation.volumebooster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import animation.volumebooster.globalclass.CommonClass;
import animation.volumebooster.globalclass.MediaPOJO;
import animation.volumebooster.service.MusicServices;
import animation.volumebooster.start.Host;
import animation.volumebooster.utils.Equali;
import animation.volumebooster.utils.MusicFile;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher would, on the stand-in device, for the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHarness {

    // Listed by title: Alpha, Bravo, Charlie.
    static final List<String> THREE_SONGS = Arrays.asList(
            "Bravo|Beth|First Album|60000",
            "Alpha|Abel|Second Album|90000",
            "Charlie|Cora|First Album|120000");
    static final List<String> NO_SONGS = Collections.emptyList();

    MusicServices service;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    MainActivity start(List<String> songs) throws Exception {
        // The app's statics live as long as its process; each test starts a fresh one.
        MediaPOJO.mp = null;
        Equali.equalizer = null;
        MusicFile.id = 0;
        MusicFile.song_name = null;
        CommonClass.service_binded = false;
        CommonClass.mConnection = null;
        CommonClass.imgAlbumArt = null;
        CommonClass.check_play_pause = false;
        service = Host.install(songs);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        Host.waitForSongs();
        return activity;
    }

    void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs everything due by then; 0 runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /**
     * Taps the row of the song list at that position, as a user does.
     */
    void playFromList(int position) {
        click(R.id.musiclist);
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.songlist);
        // The position is passed as the id too, and the list's item-click listener runs as it
        // would for a tap.
        list.performItemClick(null, position, position);
        // Long enough for the player to prepare and start.
        idle(200);
    }
}
