/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.view.View;

/** Moves the launcher between its states; the drawer is shown only in ALL_APPS. */
public class LauncherStateManager {
    private final Launcher mLauncher;
    private LauncherState mState = LauncherState.NORMAL;

    public LauncherStateManager(Launcher launcher) {
        mLauncher = launcher;
    }

    public LauncherState getState() {
        return mState;
    }

    public void goToState(LauncherState state) {
        goToState(state, true);
    }

    /** The stand-in does not animate, so both ways the state is set at once. */
    public void goToState(LauncherState state, boolean animated) {
        mState = state;
        mLauncher.getAppsView().setVisibility(state == LauncherState.ALL_APPS ? View.VISIBLE : View.GONE);
    }
}
