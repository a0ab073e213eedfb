/*
 * Stateless change listener, exposed as one shared instance, that passes each changed preference
 * and its new value to Smartspace.updateSummary.
 */
package app.layout.widgets;

import androidx.preference.Preference;

import projekt.launcher.fragments.layout.widgets.Smartspace;

public final class SmartspaceChangeListener implements Preference.OnPreferenceChangeListener {

    public static final SmartspaceChangeListener INSTANCE = new SmartspaceChangeListener();

    private SmartspaceChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        Smartspace.updateSummary(preference, newValue);
        // True lets the preference store the new value.
        return true;
    }
}
