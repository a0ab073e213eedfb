/*
 * Stateless click handler that passes the tapped preference to DebuggingFragment.resetHomescreen
 * and is exposed as one shared instance.
 */
package app.debugging;

import androidx.preference.Preference;

import projekt.launcher.fragments.advanced.DebuggingFragment;

public final class ResetHomescreenClickListener implements Preference.OnPreferenceClickListener {

    public static final ResetHomescreenClickListener INSTANCE = new ResetHomescreenClickListener();

    private ResetHomescreenClickListener() {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DebuggingFragment.resetHomescreen(preference);
        // True marks the click as handled, so the preference runs none of its own default click
        // handling.
        return true;
    }
}
