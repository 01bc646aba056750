/*
 * Sets up the Robolectric device around the app. It fills a MediaStore content provider from song
 * lines, registers a playable media entry for each song, and creates a MusicServices whose binder
 * bindService hands out. install must run before the activity starts, because the service and
 * player find songs through these registrations. waitForSongs then lets the service's background
 * load and the first frames finish.
 */
package animation.volumebooster.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;

import animation.volumebooster.host.MediaLibraryProvider;
import animation.volumebooster.service.MusicServices;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Puts the stand-in device around the app: a music library, playable songs and a bindable
 * MusicServices. Used by the start and by the tests.
 */
public final class Host {
    // How long each song takes to prepare, in ms of the main looper's clock.
    private static final int PREPARATION_DELAY_MS = 50;
    // The last test's library, closed when the next one is installed.
    private static MediaLibraryProvider library;

    /**
     * Static helpers only; never instantiated.
     */
    private Host() {
    }

    public static List<String> readSongList(File file) throws IOException {
        // Reads every line as UTF-8; install takes each line as one song.
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Fills the music library with the song-list lines (format in MediaLibraryProvider), makes
     * every song playable for its duration, creates MusicServices and lets bindService reach it.
     */
    public static MusicServices install(List<String> songLines) {
        // Frames come only as the clock moves, as on a device. Otherwise each frame moves the
        // clock itself and the album art's endless spin keeps idle() and idleFor() from returning.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // An earlier library is shut down first; on the first call there is none.
        if (library != null)
            library.shutdown();
        // Registering under MediaStore.AUTHORITY makes queries on the MediaStore audio URIs reach
        // this provider.
        library = Robolectric.setupContentProvider(MediaLibraryProvider.class, MediaStore.AUTHORITY);
        library.load(songLines);
        Cursor c = library.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (c.moveToNext()) {
            // The same URI the service plays: MusicFile.getUri.
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
            // Each entry ties a song's URI to its duration in ms and the preparation delay; a line
            // with 60000 gives a 60-second song that takes 50 ms of main-looper time to prepare.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), PREPARATION_DELAY_MS));
        }
        c.close();

        // create runs the service's onCreate; the binder from onBind is then registered, so any
        // bindService for this component receives it.
        MusicServices service = Robolectric.buildService(MusicServices.class).create().get();
        Intent intent = new Intent(app, MusicServices.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        return service;
    }

    /**
     * Waits until the service's LoadSongName has run its query, then runs what it posted to the
     * main thread, so songs_array and the other arrays are filled. Also lets a few frames pass, so
     * a started activity has built its menu and is laid out and drawn.
     */
    public static void waitForSongs() throws Exception {
        // AsyncTask.execute queues on the serial executor, so this runs only after LoadSongName.
        FutureTask<Void> after = new FutureTask<>(() -> {
        }, null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        // get waits at most 30 seconds and throws TimeoutException after that.
        after.get(30, TimeUnit.SECONDS);
        // With the Choreographer paused, one step of the clock brings at most one frame.
        for (int frame = 0; frame < 5; frame++)
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }
}
