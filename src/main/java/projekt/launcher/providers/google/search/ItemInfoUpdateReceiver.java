/*
 * Holds a launcher and its callbacks as a preference listener whose change handler does nothing.
 */
package projekt.launcher.providers.google.search;

import android.content.SharedPreferences;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherCallbacks;

/**
 * Follows the launcher's own preferences for the search side. App search answers from the
 * launcher's app list, which the launcher reloads itself, so no change needs passing on.
 */
public class ItemInfoUpdateReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final Launcher launcher;
    public final LauncherCallbacks callbacks;

    public ItemInfoUpdateReceiver(Launcher launcher, LauncherCallbacks callbacks) {
        this.launcher = launcher;
        this.callbacks = callbacks;
    }

    /**
     * Every key is ignored, so registering this receiver leaves preference changes without any
     * reaction here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
