/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

/** A folder on the home screen or in the dock. */
public class FolderInfo extends ItemInfo {
    /** This app's option: the folder shows as one app's icon (maskInfo) instead of a preview. */
    public boolean isMask;
    /** The item whose icon stands for the folder while isMask is set. */
    public ShortcutInfo maskInfo;

    public FolderInfo() {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_FOLDER;
    }
}
