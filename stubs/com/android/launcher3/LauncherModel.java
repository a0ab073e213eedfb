/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.UserHandle;

import com.android.launcher3.compat.UserManagerCompat;

import java.util.ArrayList;
import java.util.List;

/** The launcher's data: the apps of the drawer, as the app filter lets them through. */
public class LauncherModel {
    /** The thread the launcher does its loading on; settings use it for slow work too. */
    public static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");

    static {
        sWorkerThread.start();
    }

    private final Context mContext;
    private final AppFilter mAppFilter;
    /** The drawer's apps, of every user, as last loaded. */
    public final List<AppInfo> mApps = new ArrayList<>();

    public LauncherModel(Context context, AppFilter appFilter) {
        mContext = context;
        mAppFilter = appFilter;
        forceReload();
        ((LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE))
                .registerCallback(new PackageCallback(), new Handler(Looper.getMainLooper()));
    }

    /** Loads the apps of every user again, e.g. after the hidden apps changed. */
    public void forceReload() {
        // This stub reloads synchronously on the calling thread; Launcher3 reloads on its loader
        // thread.
        synchronized (mApps) {
            mApps.clear();
        }
        for (UserHandle user : UserManagerCompat.getInstance(mContext).getUserProfiles()) {
            onPackagesReload(user);
        }
    }

    /** Loads the apps of one user again, through the app filter, with their icons made anew. */
    public void onPackagesReload(UserHandle user) {
        if (LauncherAppState.INSTANCE != null) {
            LauncherAppState.INSTANCE.mIconCache.removeIconsForUser(user);
        }
        LauncherApps launcherApps =
                (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<AppInfo> apps = new ArrayList<>();
        for (LauncherActivityInfo info : launcherApps.getActivityList(null, user)) {
            if (mAppFilter.shouldShowApp(info.getComponentName())) {
                AppInfo app = new AppInfo(mContext, info, user);
                app.title = info.getLabel();
                apps.add(app);
            }
        }
        synchronized (mApps) {
            mApps.removeIf(app -> app.user.equals(user));
            mApps.addAll(apps);
        }
        // The running launcher shows the apps again (not while the state is being made).
        Launcher launcher = LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mLauncher;
        if (launcher != null) {
            launcher.runOnUiThread(launcher::bindAllApplications);
        }
    }

    /**
     * The system's news of apps. A newly installed app is loaded, and put on the home screen
     * while the user wants new apps there (pref_add_icon_to_home). Only the model of the
     * launcher's current state answers.
     */
    private class PackageCallback extends LauncherApps.Callback {
        @Override
        public void onPackageAdded(String packageName, UserHandle user) {
            LauncherAppState app = LauncherAppState.INSTANCE;
            if (app == null || app.mModel != LauncherModel.this) {
                return;
            }
            if (Utilities.getPrefs(mContext).getBoolean("pref_add_icon_to_home", true)) {
                LauncherApps launcherApps =
                        (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                for (LauncherActivityInfo info : launcherApps.getActivityList(packageName, user)) {
                    app.mLauncherProvider.addItem(InstallShortcutReceiver.fromActivityInfo(info, mContext));
                }
            }
            onPackagesReload(user);
        }

        /**
         * This callback and the three below are empty in this stub, so a removed or changed app
         * stays in mApps until its user is reloaded. Launcher3 updates or removes its items and
         * its drawer entry.
         */
        @Override
        public void onPackageRemoved(String packageName, UserHandle user) {
        }

        @Override
        public void onPackageChanged(String packageName, UserHandle user) {
        }

        @Override
        public void onPackagesAvailable(String[] packageNames, UserHandle user, boolean replacing) {
        }

        @Override
        public void onPackagesUnavailable(String[] packageNames, UserHandle user, boolean replacing) {
        }
    }
}
