/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;

import projekt.launcher.utils.IconsHandler;

/**
 * The launcher's app-wide state: the running launcher, the device's grid, the app's icon packs,
 * the icon cache, the model and the databases.
 */
public class LauncherAppState {
    /** Null until the launcher's state is first asked for. */
    public static LauncherAppState INSTANCE;

    public final Context mContext;
    public final InvariantDeviceProfile mInvariantDeviceProfile;
    /** The running launcher, or null when there is none. */
    public Launcher mLauncher;
    /** This app's icon-pack engine. */
    public final IconsHandler mIconsHandler;
    public final IconCache mIconCache;
    public final LauncherModel mModel;
    /** The home screen's database. */
    public final LauncherProvider mLauncherProvider;
    public final WidgetPreviewLoader mWidgetCache;

    private LauncherAppState(Context context) {
        mContext = context.getApplicationContext();
        mInvariantDeviceProfile = new InvariantDeviceProfile();
        mIconCache = new IconCache(mContext);
        mLauncherProvider = new LauncherProvider(mContext);
        mWidgetCache = new WidgetPreviewLoader(mContext);
        mIconsHandler = new IconsHandler(mContext);
        mModel = new LauncherModel(mContext, AppFilter.newInstance(mContext));
    }

    public static synchronized LauncherAppState getInstance(Context context, boolean unused) {
        // This stub builds the state on whatever thread asks first; Launcher3 builds it on the
        // main thread.
        if (INSTANCE == null) {
            INSTANCE = new LauncherAppState(context);
        }
        return INSTANCE;
    }
}
