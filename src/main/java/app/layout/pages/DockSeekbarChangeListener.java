/*
 * Change listener that passes a stored seekbar preference, the changed preference and its new
 * value to Dock.setBlurStrengthEnabled.
 */
package app.layout.pages;

import androidx.preference.Preference;

import projekt.launcher.fragments.layout.pages.Dock;
import projekt.launcher.views.SeekbarExpandedPreference;

public final class DockSeekbarChangeListener implements Preference.OnPreferenceChangeListener {
    private final SeekbarExpandedPreference seekbar;

    public DockSeekbarChangeListener(SeekbarExpandedPreference seekbar) {
        this.seekbar = seekbar;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Dock.setBlurStrengthEnabled(seekbar, preference, newValue);
        // The return is fixed at true, so the new value is always stored once the call returns.
        return true;
    }
}
