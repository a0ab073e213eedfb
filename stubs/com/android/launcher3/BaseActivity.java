/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.app.Activity;

/** An activity laid out for a device profile. */
public class BaseActivity extends Activity {
    protected DeviceProfile mDeviceProfile;

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }
}
