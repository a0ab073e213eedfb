/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.popup;

import android.view.View;

import com.android.launcher3.ItemInfo;

/** An entry of an icon's long-press popup: an icon, a label and what a tap does. */
public abstract class SystemShortcut<T> {
    public final int mIconResId;
    public final int mLabelResId;

    public SystemShortcut(int iconResId, int labelResId) {
        mIconResId = iconResId;
        mLabelResId = labelResId;
    }

    /** What a tap on the entry does for the item, or null when the entry is not offered. */
    public abstract View.OnClickListener getOnClickListener(T activity, ItemInfo itemInfo);
}
