package app.theming;

import android.content.Context;

import androidx.preference.Preference;

import projekt.launcher.fragments.theming.IconographyFragment;

/**
 * Keeps the context, two string arrays and a preference that showChoiceDialog needs.
 */
public final class IconographyClickListener implements Preference.OnPreferenceClickListener {
    private final Context context;
    private final String[] firstArray;
    private final Preference preference;
    private final String[] secondArray;

    public IconographyClickListener(Context context, String[] firstArray,
                             Preference preference, String[] secondArray) {
        this.context = context;
        this.firstArray = firstArray;
        this.preference = preference;
        this.secondArray = secondArray;
    }

    /**
     * The captured preference sits between the two arrays and the clicked one comes last, matching
     * the static method's order. Returning true consumes the click.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        IconographyFragment.showChoiceDialog(context, firstArray, this.preference, secondArray, preference);
        return true;
    }
}
