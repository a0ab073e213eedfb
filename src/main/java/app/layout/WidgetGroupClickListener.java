/*
 * Click handler that captures four switch preferences, one other preference and a
 * SharedPreferences handle at construction. On each tap it passes them, with the tapped
 * preference, to WidgetFragment.updateSearchBarStates, then consumes the click.
 */
package app.layout;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import projekt.launcher.fragments.layout.WidgetFragment;

public final class WidgetGroupClickListener implements Preference.OnPreferenceClickListener {
    private final SwitchPreference firstSwitch;
    private final SwitchPreference secondSwitch;
    private final SwitchPreference thirdSwitch;
    private final SwitchPreference fourthSwitch;
    private final Preference preference;
    /**
     * This handle is passed through unchanged to updateSearchBarStates on every click; the
     * listener never reads it itself.
     */
    private final SharedPreferences sharedPrefs;

    public WidgetGroupClickListener(SwitchPreference firstSwitch, SwitchPreference secondSwitch,
                             SwitchPreference thirdSwitch, SwitchPreference fourthSwitch,
                             Preference preference, SharedPreferences sharedPrefs) {
        this.firstSwitch = firstSwitch;
        this.secondSwitch = secondSwitch;
        this.thirdSwitch = thirdSwitch;
        this.fourthSwitch = fourthSwitch;
        this.preference = preference;
        this.sharedPrefs = sharedPrefs;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // this.preference is the stored preference and the final bare parameter is the tapped one.
        // The SharedPreferences handle sits between them in the argument order.
        WidgetFragment.updateSearchBarStates(firstSwitch, secondSwitch, thirdSwitch,
                fourthSwitch, this.preference, sharedPrefs, preference);
        // True consumes the click.
        return true;
    }
}
