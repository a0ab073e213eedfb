/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

/** An app that is still being installed; its menu offers no app info and no edit. */
public class PromiseAppInfo extends AppInfo {

    /**
     * This stub builds it like an installed app's AppInfo, whereas Launcher3 builds a
     * PromiseAppInfo from a package installer session and tracks its install progress.
     */
    public PromiseAppInfo(Context context, LauncherActivityInfo info, UserHandle user) {
        super(context, info, user);
    }
}
