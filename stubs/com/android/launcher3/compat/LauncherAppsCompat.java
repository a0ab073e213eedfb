/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;

/** The system's list of launchable activities. */
public class LauncherAppsCompat {
    private static LauncherAppsCompat sInstance;

    private final LauncherApps mLauncherApps;

    private LauncherAppsCompat(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static synchronized LauncherAppsCompat getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LauncherAppsCompat(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * The launchable activity the intent names (its component, or else the first of its
     * package) for the user; null when there is none, e.g. the app is gone.
     */
    public LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        if (packageName == null) {
            return null;
        }
        for (LauncherActivityInfo info : mLauncherApps.getActivityList(packageName, user)) {
            if (component == null || component.equals(info.getComponentName())) {
                return info;
            }
        }
        return null;
    }

    /** Starts the main activity of an app in another profile (a work profile). */
    public void startActivityForProfile(ComponentName component, UserHandle user,
            Rect sourceBounds, Bundle opts) {
        mLauncherApps.startMainActivity(component, user, sourceBounds, opts);
    }
}
