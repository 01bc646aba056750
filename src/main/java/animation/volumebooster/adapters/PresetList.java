/*
 * Hands the preset names straight to ArrayAdapter; since no TextView id is given, the row layout's
 * root must itself be the TextView.
 */
package animation.volumebooster.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Rows of the preset list, one name each; the row layout is a single TextView.
 */
public class PresetList extends ArrayAdapter<String> {

    public PresetList(Context context, int layout, ArrayList<String> names) {
        super(context, layout, names);
    }
}
