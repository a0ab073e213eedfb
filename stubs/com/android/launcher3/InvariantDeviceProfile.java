/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;

/** The device's grid, before the user's changes. */
public class InvariantDeviceProfile {
    public int numRowsOriginal = 5;
    public int numColumnsOriginal = 5;
    public int numHotseatIconsOriginal = 5;

    public DeviceProfile getDeviceProfile(Context context) {
        return new DeviceProfile(context);
    }
}
