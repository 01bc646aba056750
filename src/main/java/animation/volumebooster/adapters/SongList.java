/*
 * Builds each song row by reusing or inflating the row layout, then filling in the title, artist
 * and album art for that position. The data comes from three parallel sources: the titles held by
 * ArrayAdapter, the artists array and the album-art path list. getView indexes all three with one
 * position, so they must have the same length and order.
 */
package animation.volumebooster.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import animation.volumebooster.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the song list: title, artist and album art, from the service's parallel arrays.
 */
public class SongList extends ArrayAdapter<String> {

    private final int layout;
    private final String[] artists;
    private final ArrayList albumart;

    public SongList(Context context, int layout, String[] songs, Integer[] song_count, String[] artists,
                    ArrayList albumart) {
        super(context, layout, songs);
        this.layout = layout;
        this.artists = artists;
        this.albumart = albumart;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as it is, and every field is set again below, so nothing from
        // the song it showed before stays visible.
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        ((TextView) row.findViewById(R.id.song_title)).setText(getItem(position));
        ((TextView) row.findViewById(R.id.song_artist)).setText(artists[position]);
        ImageView art = (ImageView) row.findViewById(R.id.song_art);
        // "nocover" marks an album without art; a path whose file is gone gets the default too.
        String path = (String) albumart.get(position);
        if (path != null && new File(path).exists()) {
            art.setImageBitmap(BitmapFactory.decodeFile(path));
        } else {
            art.setImageResource(R.mipmap.default_player);
        }
        return row;
    }
}
