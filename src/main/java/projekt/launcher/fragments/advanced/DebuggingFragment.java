/*
 * Builds the debugging settings screen and attaches one click handler to each of its four entries.
 * These restart the launcher, wipe the stored settings, clear the icon cache, or clear the home
 * screen database. The last three act only when LauncherAppState.INSTANCE is not null, and then
 * restart the launcher. Every handler returns true, so each click counts as handled.
 */
package projekt.launcher.fragments.advanced;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;

public class DebuggingFragment extends BasePreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.debugging_preferences);

        findPreference("restart_launcher")
            .setOnPreferenceClickListener(DebuggingFragment::restartLauncher);
        findPreference("reset_configuration")
            .setOnPreferenceClickListener(preference -> {
                // Both edits use commit(), which writes synchronously, so the cleared settings and
                // pref_first_start set to false are stored before any restart below. The flag is
                // written after the clear, because the clear would otherwise remove it.
                SharedPreferences preferences =
                    App.getPrefs();

                // Clear settings preferences
                preferences.edit().clear().commit();

                // Reapply first start
                preferences.edit().putBoolean("pref_first_start", false).commit();

                // Restart if we can
                LauncherAppState launcherAppState =
                    LauncherAppState.INSTANCE;
                // With no launcher state, the settings are still wiped, but nothing is cleared or
                // restarted.
                if (launcherAppState != null) {
                    launcherAppState.mIconCache.clear();

                    Utilities.restartLauncher();
                }
                return true;
            });
        findPreference("reset_icon_cache")
            .setOnPreferenceClickListener(preference -> {
                LauncherAppState launcherAppState =
                    LauncherAppState.INSTANCE;
                if (launcherAppState != null) {
                    launcherAppState.mIconCache.clear();

                    Utilities.restartLauncher();
                }
                return true;
            });
        findPreference("reset_homescreen")
            .setOnPreferenceClickListener(DebuggingFragment::resetHomescreen);
    }

    /**
     * Target of the restart_launcher method reference. The Preference argument is unused.
     */
    public static boolean restartLauncher(Preference preference) {
        Utilities.restartLauncher();

        return true;
    }

    /**
     * Clears the launcher provider's database and then restarts. When INSTANCE is null nothing
     * happens, yet the click is still reported as handled.
     */
    public static boolean resetHomescreen(Preference preference) {
        LauncherAppState launcherAppState =
                LauncherAppState.INSTANCE;
        if (launcherAppState != null) {
            launcherAppState.mLauncherProvider.clearDb();

            Utilities.restartLauncher();
        }

        return true;
    }
}
