/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;

import com.android.launcher3.compat.LauncherAppsCompat;

/** An app or shortcut placed on the home screen or in the dock. */
public class ShortcutInfo extends ItemInfoWithIcon {
    /** What the item starts. */
    public Intent intent;
    /** This app's per-item icon: a drawable of the icon pack below, or a package for "Default". */
    public String iconName;
    public String iconPackPackageName;
    /** This app's folder option: the item is drawn as a folder's mask icon. */
    public boolean isMask;
    /** The icon and title before the user changed them, restored on reset. */
    public Bitmap originalIcon;
    public CharSequence originalTitle;

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** Writes one column of this item's row in the favorites table (value may be null). */
    public void updateDatabase(String value, String column) {
        LauncherAppState.INSTANCE.mLauncherProvider.updateItem(id, column, value);
    }

    /**
     * Sets the icon. Null goes back to the icon the item had before it was changed, or, lacking
     * one, to the app's icon from the icon cache.
     */
    public void setIcon(Context context, Bitmap icon) {
        if (icon == null) {
            icon = originalIcon;
        }
        if (icon == null) {
            IconCache iconCache = LauncherAppState.getInstance(context, false).mIconCache;
            LauncherActivityInfo info = LauncherAppsCompat.getInstance(context)
                    .resolveActivity(intent, user);
            icon = iconCache.getNonNullIcon(iconCache.getCacheEntry(info), user);
        }
        iconBitmap = icon;
    }
}
