/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;

/** The launcher's app-wide state: the running launcher and the device's grid. */
public class LauncherAppState {
    /** Null until the launcher's state is first asked for. */
    public static LauncherAppState INSTANCE;

    public final Context mContext;
    public final InvariantDeviceProfile mInvariantDeviceProfile;
    /** The running launcher, or null when there is none. */
    public Launcher mLauncher;

    private LauncherAppState(Context context) {
        mContext = context.getApplicationContext();
        mInvariantDeviceProfile = new InvariantDeviceProfile();
    }

    public static LauncherAppState getInstance(Context context, boolean unused) {
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState(context);
        }
        return INSTANCE;
    }
}
