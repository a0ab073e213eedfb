/*
 * Layers two styles from preferences onto an activity's theme: an accent style chosen by matching
 * the stored color against a color array, then a black or transparent theme style.
 */
package projekt.launcher.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;

import projekt.launcher.App;
import projekt.launcher.R;

public class ThemeHandler {

    public final SharedPreferences preferences;
    public final Activity activity;

    public ThemeHandler(Activity activity) {
        this.activity = activity;
        this.preferences = App.getPrefs();
    }

    public void applyTheme() {
        Resources.Theme baseTheme = activity.getTheme();
        Resources resources = activity.getResources();
        int[] colors = resources.getIntArray(R.array.launcher_accent_colors);
        // Defaults to the first array color, which keeps style 0 and so skips the style lookup.
        int accentColor = preferences.getInt("pref_launcher_accent_color", colors[0]);

        int style = 0;
        // Colors and styles are parallel arrays: a stored color equal to colors[2] applies
        // styleRes[2]. A color not found in the array leaves style 0.
        if (accentColor != colors[0]) {
            TypedArray styles = resources.obtainTypedArray(R.array.launcher_accent_color_styles);
            int stylesLength = styles.length();
            int[] styleRes = new int[stylesLength];

            for (int i = 0; i < stylesLength; i++) {
                styleRes[i] = styles.getResourceId(i, 0);
            }
            styles.recycle();

            for (int i = 0; i < colors.length; i++) {
                if (accentColor == colors[i]) {
                    style = styleRes[i];
                    break;
                }
            }
        }

        // With force true, the style's attributes override ones the theme already has.
        baseTheme.applyStyle(style, true);

        String theme = preferences.getString("pref_launcher_theme", "transparent_theme");
        // Any stored value other than these two applies no theme style, leaving only the accent
        // style.
        switch (theme) {
            case "black_theme": {
                baseTheme = activity.getTheme();
                baseTheme.applyStyle(R.style.BlackTheme, true);
                break;
            }
            case "transparent_theme": {
                baseTheme = activity.getTheme();
                baseTheme.applyStyle(R.style.TransparentTheme, true);
                break;
            }
        }
    }
}
