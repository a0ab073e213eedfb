/*
 * Holds the feed overlay's state for the launcher: its client, the launcher's overlay callbacks,
 * an active flag, and persistent flags stored in device prefs. setPersistentFlags keeps only the
 * bits of 24. A changed value sets flagsChanged and is saved, and the constructor loads it back,
 * using 0 when nothing is stored.
 */
package projekt.launcher.providers.google;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.google.android.libraries.gsa.launcherclient.LauncherClientCallbacks;

public class NexusLauncherOverlay implements Launcher.LauncherOverlay, LauncherClientCallbacks {

    public final Launcher launcher;
    public LauncherClient feedClient;
    public Launcher.LauncherOverlayCallbacks overlayCallbacks;
    public int persistentFlags;
    public boolean flagsChanged = false, isActive = false;

    public void setPersistentFlags(int flags) {
        flags &= 24;
        if (flags != this.persistentFlags) {
            this.flagsChanged = true;
            this.persistentFlags = flags;
            Utilities.getDevicePrefs(launcher).edit().putInt("pref_persistent_flags", flags).apply();
        }
    }

    public NexusLauncherOverlay(Launcher launcher) {
        this.launcher = launcher;
        this.persistentFlags = Utilities.getDevicePrefs(launcher).getInt("pref_persistent_flags", 0);
    }
}
