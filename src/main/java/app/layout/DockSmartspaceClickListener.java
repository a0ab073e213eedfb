/*
 * Click handler that captures five switch preferences and one other preference at construction. On
 * each tap it passes them, with the tapped preference, to
 * WidgetFragment.updateDockSmartspaceStates and consumes the click.
 */
package app.layout;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.fragments.layout.WidgetFragment;

public final class DockSmartspaceClickListener implements Preference.OnPreferenceClickListener {
    private final SwitchPreference firstSwitch;
    private final SwitchPreference secondSwitch;
    private final SwitchPreference thirdSwitch;
    private final SwitchPreference fourthSwitch;
    private final Preference preference;
    /**
     * In the call below, this switch comes after the stored preference rather than with the other
     * four switches, so keep that position if the call is edited.
     */
    private final SwitchPreference fifthSwitch;

    public DockSmartspaceClickListener(SwitchPreference firstSwitch, SwitchPreference secondSwitch,
                             SwitchPreference thirdSwitch, SwitchPreference fourthSwitch,
                             Preference preference, SwitchPreference fifthSwitch) {
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.preference = preference;
        this.fifthSwitch = fifthSwitch;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // this.preference is the stored preference and the final bare parameter is the tapped one;
        // the order of the arguments must stay as written.
        WidgetFragment.updateDockSmartspaceStates(firstSwitch, secondSwitch, thirdSwitch,
                fourthSwitch, this.preference, fifthSwitch, preference);
        // True consumes the click.
        return true;
    }
}
