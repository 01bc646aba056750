/*
 * Keeps the current song in static fields, builds a library URI from an id given at construction,
 * and formats durations.
 */
package animation.volumebooster.utils;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The song that is playing or about to play: its MediaStore id, title and art.
 */
public class MusicFile {

    public static long id;
    public static String song_name;
    public static Bitmap bmp;

    private final long songId;

    public MusicFile(long id) {
        this.songId = id;
    }

    /**
     * The song's row in the device's audio library.
     */
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    /**
     * Minutes and seconds, so 65000 ms gives "1:05".
     */
    public static String formatDuration(int ms) {
        // Integer division drops the leftover milliseconds, and minutes never roll over into
        // hours: 65999 ms gives "1:05" and 3725000 ms gives "62:05".
        int seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
