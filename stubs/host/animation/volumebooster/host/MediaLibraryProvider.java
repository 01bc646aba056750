// Stands in for the device's MediaStore (authority "media"): answers the audio and album queries
// of the music library from an in-memory SQLite database filled from a song list.
package animation.volumebooster.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Song-list lines read "title|artist|album|durationMs[|albumArtPath]". Blank lines and lines
 * starting with # are skipped. Songs get _IDs 1, 2, ... in line order; songs naming the same
 * album share one ALBUM_ID, whose ALBUM_ART is the art path of the album's first line (null when
 * that is empty or absent).
 */
public class MediaLibraryProvider extends ContentProvider {
    private static final String AUDIO = "audio";
    private static final String ALBUMS = "albums";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Only these six audio columns and three album columns exist, so a projection or selection
        // naming any other MediaStore column fails in SQLite, where the device's MediaStore has
        // many more.
        db.execSQL("CREATE TABLE " + AUDIO + " ("
                + MediaStore.Audio.Media._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Audio.Media.TITLE + " TEXT, "
                + MediaStore.Audio.Media.ARTIST + " TEXT, "
                + MediaStore.Audio.Media.ALBUM + " TEXT, "
                + MediaStore.Audio.Media.DURATION + " INTEGER, "
                + MediaStore.Audio.Media.ALBUM_ID + " INTEGER)");
        db.execSQL("CREATE TABLE " + ALBUMS + " ("
                + MediaStore.Audio.Albums._ID + " INTEGER PRIMARY KEY, "
                + MediaStore.Audio.Albums.ALBUM + " TEXT, "
                + MediaStore.Audio.Albums.ALBUM_ART + " TEXT)");
        return true;
    }

    /**
     * Adds the songs of the given song-list lines to the library.
     */
    public void load(List<String> lines) {
        Map<String, Long> albumIds = new HashMap<>();
        for (String line : lines) {
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            String[] f = line.split("\\|", -1);
            if (f.length < 4)
                throw new IllegalArgumentException("song line is not title|artist|album|durationMs: " + line);
            String album = f[2].trim();
            Long albumId = albumIds.get(album);
            if (albumId == null) {
                String art = f.length > 4 && !f[4].trim().isEmpty() ? f[4].trim() : null;
                ContentValues a = new ContentValues();
                a.put(MediaStore.Audio.Albums.ALBUM, album);
                a.put(MediaStore.Audio.Albums.ALBUM_ART, art);
                albumId = db.insertOrThrow(ALBUMS, null, a);
                albumIds.put(album, albumId);
            }
            ContentValues s = new ContentValues();
            s.put(MediaStore.Audio.Media.TITLE, f[0].trim());
            s.put(MediaStore.Audio.Media.ARTIST, f[1].trim());
            s.put(MediaStore.Audio.Media.ALBUM, album);
            s.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[3].trim()));
            s.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
            db.insertOrThrow(AUDIO, null, s);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only the two external-content URIs are answered; the device's MediaStore also serves
        // internal, per-item and other URIs, which throw here.
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String table(Uri uri) {
        if (MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri))
            return AUDIO;
        if (MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.equals(uri))
            return ALBUMS;
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    // Robolectric never shuts a provider down, so the host does, before it sets up the next one.
    @Override
    public void shutdown() {
        db.close();
    }

    // The library is read-only: the app only queries it.
    @Override
    public String getType(Uri uri) {
        // Null for every URI, whereas the device's MediaStore reports MIME types for its URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only music library");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only music library");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only music library");
    }
}
