/*
 * Click handler bound to a settings activity that calls InterfaceFragment.openOverviewPage with
 * that activity and the tapped preference.
 */
package app.layout;

import androidx.preference.Preference;

import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.layout.InterfaceFragment;

public final class OverviewPageClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsActivity activity;

    public OverviewPageClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        InterfaceFragment.openOverviewPage(activity, preference);
        // False leaves the click unhandled, so the preference's own default click handling still
        // runs after this call.
        return false;
    }
}
