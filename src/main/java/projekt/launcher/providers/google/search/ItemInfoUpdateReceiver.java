package projekt.launcher.providers.google.search;

import android.content.SharedPreferences;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherCallbacks;

/**
 * Follows the launcher's own preferences for the search side: a change of the hidden apps
 * reloads the launcher's app list, which app search answers from.
 */
public class ItemInfoUpdateReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Launcher launcher;
    public final LauncherCallbacks callbacks;

    public ItemInfoUpdateReceiver(Launcher launcher, LauncherCallbacks callbacks) {
        this.launcher = launcher;
        this.callbacks = callbacks;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("all_apps_hide".equals(key)) {
            LauncherAppState.getInstance(launcher, false).mModel.forceReload();
        }
    }
}
