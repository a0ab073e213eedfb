/*
 * Click handler that holds a FragmentManager and gives it, with the tapped preference, to
 * IconographyFragment.openSelectionDialog.
 */
package app.theming;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import projekt.launcher.fragments.theming.IconographyFragment;

public final class IconographySelectionDialogClickListener implements Preference.OnPreferenceClickListener {

    private final FragmentManager host;

    public IconographySelectionDialogClickListener(FragmentManager host) {
        this.host = host;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        IconographyFragment.openSelectionDialog(host, preference);
        // False leaves the click unhandled, so the preference's own default click handling still
        // runs after this call.
        return false;
    }
}
