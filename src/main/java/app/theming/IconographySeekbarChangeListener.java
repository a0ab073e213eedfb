/*
 * Change listener that passes a stored seekbar preference, the changed preference and its new
 * value to IconographyFragment.updateSeekbarState.
 */
package app.theming;

import androidx.preference.Preference;

import projekt.launcher.fragments.theming.IconographyFragment;
import projekt.launcher.views.SeekbarPreference;

public final class IconographySeekbarChangeListener implements Preference.OnPreferenceChangeListener {
    private final SeekbarPreference seekbar;

    public IconographySeekbarChangeListener(SeekbarPreference seekbar) {
        this.seekbar = seekbar;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        IconographyFragment.updateSeekbarState(seekbar, preference, newValue);
        // The return is fixed at true, so the new value is always stored once the call returns.
        return true;
    }
}
