/*
 * Click handler that passes a stored preference, three switch preferences and the tapped
 * preference to WidgetFragment.updateQsbEnabled on each tap, then reports the click as handled.
 */
package app.layout;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.fragments.layout.WidgetFragment;

public final class QsbEnabledClickListener implements Preference.OnPreferenceClickListener {
    /**
     * The stored preference is passed first to updateQsbEnabled, while the tapped preference is
     * passed last through the parameter that shadows this name.
     */
    private final Preference preference;
    private final SwitchPreference firstSwitch;
    private final SwitchPreference secondSwitch;
    private final SwitchPreference thirdSwitch;

    public QsbEnabledClickListener(Preference preference, SwitchPreference firstSwitch,
                           SwitchPreference secondSwitch, SwitchPreference thirdSwitch) {
        this.preference = preference;
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        WidgetFragment.updateQsbEnabled(this.preference, firstSwitch, secondSwitch, thirdSwitch, preference);
        // True consumes the click.
        return true;
    }
}
