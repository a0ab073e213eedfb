/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

/** The states the launcher shows: the home screen and the app drawer. */
public class LauncherState {
    public static final LauncherState NORMAL = new LauncherState();
    public static final LauncherState ALL_APPS = new LauncherState();
}
