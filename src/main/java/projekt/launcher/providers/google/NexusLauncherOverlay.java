package projekt.launcher.providers.google;

import c.e.a.c.a.a.b_2;
import c.e.a.c.a.a.e_2;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;

public class NexusLauncherOverlay implements Launcher.LauncherOverlay, b_2 {

    public final Launcher launcher;
    public e_2 feedClient;
    public Launcher.LauncherOverlayCallbacks overlayCallbacks;
    public int persistentFlags;
    public boolean flagsChanged = false, isActive = false;

    /**
     * Only bits 8 and 16 survive the mask of 24; for example 31 becomes 24. A changed value is
     * flagged and saved to device prefs.
     */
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
        // Restores the last saved flags, or 0 if none were ever saved.
        this.persistentFlags = Utilities.getDevicePrefs(launcher).getInt("pref_persistent_flags", 0);
    }
}
