/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

/** Sizes of the launcher's parts on this device, in pixels. */
public class DeviceProfile {
    public final int iconSizePx;
    public final int iconTextSizePx;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        iconSizePx = Utilities.pxFromDp(56, metrics);
        iconTextSizePx = Utilities.pxFromDp(14, metrics);
    }
}
