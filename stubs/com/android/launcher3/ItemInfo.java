/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

/** One item of the launcher (app, shortcut, folder), as its views carry it in their tag. */
public class ItemInfo {
    public static final int NO_ID = -1;

    /** The item's row in the favorites table, or NO_ID when it is not stored. */
    public long id = NO_ID;
    /** One of LauncherSettings.Favorites.ITEM_TYPE_*. */
    public int itemType;
    /** Where the item sits: LauncherSettings.Favorites.CONTAINER_* or the id of its folder. */
    public long container = NO_ID;
    public UserHandle user = Process.myUserHandle();
    public CharSequence title;
    /** The item is drawn as the app's own icon over a mask (this app's icon option). */
    public boolean showMaskIcon;

    /** A disabled item (e.g. its app is suspended) shows a grey icon; the stand-in has none. */
    public boolean isDisabled() {
        return false;
    }

    public Intent getIntent() {
        return null;
    }

    /** The component the item stands for: that of its intent, or null without one. */
    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }
}
