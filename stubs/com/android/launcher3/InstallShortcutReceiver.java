/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;

/** Makes home-screen items for apps. */
public class InstallShortcutReceiver {

    /** A home-screen item that starts the activity, labelled as it is. */
    public static ShortcutInfo fromActivityInfo(LauncherActivityInfo info, Context context) {
        ShortcutInfo item = new ShortcutInfo();
        item.itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        item.container = LauncherSettings.Favorites.CONTAINER_DESKTOP;
        item.user = info.getUser();
        item.title = info.getLabel();
        item.intent = AppInfo.makeLaunchIntent(info.getComponentName());
        return item;
    }
}
