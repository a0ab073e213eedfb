/*
 * Stateless click handler that passes the tapped preference to DebuggingFragment.restartLauncher
 * and is exposed as one shared instance.
 */
package app.debugging;

import androidx.preference.Preference;

import projekt.launcher.fragments.advanced.DebuggingFragment;

public final class RestartLauncherClickListener implements Preference.OnPreferenceClickListener {

    public static final RestartLauncherClickListener INSTANCE = new RestartLauncherClickListener();

    private RestartLauncherClickListener() {
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        DebuggingFragment.restartLauncher(preference);
        // True marks the click as handled, so the preference skips its own default click handling.
        return true;
    }
}
