/*
 * Change listener that passes two stored preferences, plus the changed preference and its new
 * value, to Dock.setPrefsEnabledFromValue.
 */
package app.layout.pages;

import androidx.preference.Preference;

import projekt.launcher.fragments.layout.pages.Dock;

public final class DockPairChangeListener implements Preference.OnPreferenceChangeListener {
    private final Preference firstPreference;
    private final Preference secondPreference;

    public DockPairChangeListener(Preference firstPreference, Preference secondPreference) {
        this.firstPreference = firstPreference;
        this.secondPreference = secondPreference;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Dock.setPrefsEnabledFromValue(firstPreference, secondPreference, preference, newValue);
        // The return is fixed at true whatever the call above decides, so this listener never
        // rejects a change.
        return true;
    }
}
