/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.widget;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.compat.ShortcutConfigActivityInfo;

/** A shortcut being added: it is made from its activity when it lands. */
public class PendingAddShortcutInfo extends ItemInfo {
    public final ShortcutConfigActivityInfo activityInfo;

    public PendingAddShortcutInfo(ShortcutConfigActivityInfo activityInfo) {
        this.activityInfo = activityInfo;
    }
}
