package projekt.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

import java.io.File;

import projekt.launcher.App;

public final class TypefaceHelper {

    /**
     * Keyed by asset name or file path. Every access holds this object's lock.
     */
    public final static SimpleArrayMap<String, Typeface> fontCache = new SimpleArrayMap<>();

    /**
     * Returns the text style stored in the preferences
     *
     * @return the stored text style as an int
     */
    public static int getTextStyle() {
        // Stored as a string preference; a non-numeric value throws NumberFormatException.
        return Integer.parseInt(App.getPrefs().getString("pref_text_style", "0"));
    }

    /**
     * Try to load a custom typeface
     *
     * @param ctx      the context
     * @param pathName the asset name or the path if it is a file
     * @param isFile   True if pathName is a file path
     * @return loaded typeface or null
     */
    public static Typeface loadTypeface(Context ctx, String pathName, Boolean isFile) {

        SharedPreferences.Editor editor = App.getPrefs().edit();

        synchronized (fontCache) {
            // A null pathName never loads anything and falls through to the cache lookup.
            if (!fontCache.containsKey(pathName) && pathName != null) {
                Typeface tf;
                try {
                    if (isFile) {
                        if (new File(pathName).exists()) {
                            tf = Typeface.createFromFile(pathName);
                        } else {
                            // A vanished font file clears the stored font preferences so it is not
                            // requested again.
                            editor.remove("pref_font_path").apply();
                            editor.remove("pref_font_name").apply();
                            tf = null;
                        }
                    } else {
                        tf = Typeface.createFromAsset(ctx.getAssets(), pathName);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // Failures are not cached, so the same path is retried on the next call.
                    return null;
                }
                if (tf == null) {
                    return null;
                }
                fontCache.put(pathName, tf);
                return tf;
            } else {
                return fontCache.get(pathName);
            }
        }
    }

}
