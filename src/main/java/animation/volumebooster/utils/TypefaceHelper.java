/*
 * Caches one Typeface per font name in a static map and loads from assets only on a name's first
 * successful request.
 */
package animation.volumebooster.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Loads the fonts in assets/fonts once each; the name is the file name without ".ttf".
 */
public class TypefaceHelper {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    /**
     * Gives null, and caches nothing, when the font is not in the assets; the view then keeps its
     * default face.
     */
    public static Typeface getTypeface(Context context, String name) {
        // Locking the map keeps two first requests from loading the same font twice or changing
        // the HashMap at the same time.
        synchronized (cache) {
            if (!cache.containsKey(name)) {
                try {
                    // createFromAsset throws a RuntimeException when the file is missing.
                    cache.put(name, Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf"));
                } catch (RuntimeException e) {
                    Log.e("TypefaceHelper", "Could not get typeface " + name, e);
                    return null;
                }
            }
            return cache.get(name);
        }
    }
}
