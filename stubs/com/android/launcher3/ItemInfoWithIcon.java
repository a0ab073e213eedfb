/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.graphics.Bitmap;

/** An item that shows an icon of its own. */
public abstract class ItemInfoWithIcon extends ItemInfo {
    /** The icon, or null until it is loaded. */
    public Bitmap iconBitmap;
}
