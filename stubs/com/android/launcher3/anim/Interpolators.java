/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

/** Shared animation curves. */
public final class Interpolators {
    /** Accelerates with factor 2: slow at first, fast at the end. */
    public static final Interpolator ACCEL_2 = new AccelerateInterpolator(2f);

    private Interpolators() {
    }
}
