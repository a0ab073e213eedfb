/*
 * Click handler that captures four switch preferences and one other preference at construction. On
 * each tap it passes them, with the tapped preference, to WidgetFragment.updateDockSearchStates
 * and reports the click as handled.
 */
package app.layout;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.fragments.layout.WidgetFragment;

public final class DockSearchClickListener implements Preference.OnPreferenceClickListener {
    private final SwitchPreference firstSwitch;
    private final SwitchPreference secondSwitch;
    private final SwitchPreference thirdSwitch;
    private final SwitchPreference fourthSwitch;
    /**
     * This preference is fixed at construction and differs from the tapped one, which arrives as
     * the click parameter and shadows this name.
     */
    private final Preference preference;

    public DockSearchClickListener(SwitchPreference firstSwitch, SwitchPreference secondSwitch,
                           SwitchPreference thirdSwitch, SwitchPreference fourthSwitch,
                           Preference preference) {
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // this.preference is the stored preference and the bare parameter is the tapped one.
        // Swapping them would pass the wrong preference in each position.
        WidgetFragment.updateDockSearchStates(firstSwitch, secondSwitch, thirdSwitch,
                fourthSwitch, this.preference, preference);
        // True consumes the click.
        return true;
    }
}
