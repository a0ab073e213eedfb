/*
 * Click handler bound to a settings activity that calls InterfaceFragment.openDockPage with that
 * activity and the tapped preference.
 */
package app.layout;

import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.layout.InterfaceFragment;

public final class DockPageClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsActivity activity;

    public DockPageClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        InterfaceFragment.openDockPage(activity, preference);
        // False leaves the click unhandled, so the preference's own default click handling still
        // runs after this call.
        return false;
    }
}
