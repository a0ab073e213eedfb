/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The root of the launcher's layout (R.id.launcher); the backup draws it as its preview. */
public class LauncherRootView extends FrameLayout {

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
