/*
 * Click handler that passes a context, two string arrays, a stored preference and the tapped
 * preference to IconographyFragment.showChoiceDialog, then consumes the click.
 */
package app.theming;

import android.content.Context;

import androidx.preference.Preference;

import projekt.launcher.fragments.theming.IconographyFragment;

public final class IconographyClickListener implements Preference.OnPreferenceClickListener {
    private final Context context;
    /**
     * Both arrays are kept by reference, not copied, so any change the caller makes to them shows
     * up in dialogs opened later.
     */
    private final String[] entries;
    private final Preference preference;
    private final String[] values;

    public IconographyClickListener(Context context, String[] entries,
                             Preference preference, String[] values) {
        this.context = context;
        this.entries = entries;
        this.preference = preference;
        this.values = values;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The arguments run: context, entries, stored preference, values, and then the tapped
        // preference through the parameter that shadows the field.
        IconographyFragment.showChoiceDialog(context, entries, this.preference, values, preference);
        return true;
    }
}
