/*
 * Stateless change listener, exposed as one shared instance, that passes each changed preference
 * and its new value to InterfaceFragment.clearTimers.
 */
package app.layout;

import androidx.preference.Preference;

import projekt.launcher.fragments.layout.InterfaceFragment;

public final class InterfaceChangeListener implements Preference.OnPreferenceChangeListener {

    public static final InterfaceChangeListener INSTANCE = new InterfaceChangeListener();

    private InterfaceChangeListener() {
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        InterfaceFragment.clearTimers(preference, newValue);
        // True lets the preference store the new value.
        return true;
    }
}
