/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.states;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/** The launcher's screen orientation, which a drag may lock. */
public class RotationHelper {
    /** What the launcher's state asks of the orientation: 2 locks it, anything else frees it. */
    public int mStateHandlerRequest;
    private final Activity mActivity;

    public RotationHelper(Activity activity) {
        mActivity = activity;
    }

    public void notifyChange() {
        // Only mStateHandlerRequest counts here: 2 locks the orientation and any other value frees
        // it. Launcher3 also weighs the user's home-screen rotation setting and the activity's own
        // request.
        mActivity.setRequestedOrientation(mStateHandlerRequest == 2
                ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
