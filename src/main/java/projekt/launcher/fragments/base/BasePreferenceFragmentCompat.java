/*
 * Gives every settings screen a do-nothing onCreatePreferences, so a subclass overrides it only
 * when it builds preferences itself.
 */
package projekt.launcher.fragments.base;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of every settings screen. Screens that only show their preference XML add it themselves,
 * so building the preferences is not required of each screen.
 */
public class BasePreferenceFragmentCompat extends PreferenceFragmentCompat {

    /**
     * With no override, the screen stays empty.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
