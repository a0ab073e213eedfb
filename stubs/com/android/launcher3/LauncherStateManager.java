/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

/** Moves the launcher between its states; the stand-in draws no transition. */
public class LauncherStateManager {
    private LauncherState mState = LauncherState.NORMAL;

    public LauncherState getState() {
        return mState;
    }

    public void goToState(LauncherState state) {
        mState = state;
    }
}
