/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.compat;

import android.content.pm.LauncherActivityInfo;

import com.android.launcher3.ShortcutInfo;

/** An activity that a shortcut is made from. */
public abstract class ShortcutConfigActivityInfo {

    public abstract ShortcutInfo createShortcutInfo();

    /** One of a launchable activity. */
    public abstract static class ShortcutConfigActivityInfoVO extends ShortcutConfigActivityInfo {
        /** The subclass makes the shortcut from the activity it keeps. */
        public ShortcutConfigActivityInfoVO(LauncherActivityInfo info) {
        }
    }
}
