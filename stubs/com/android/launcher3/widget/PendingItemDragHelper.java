/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.widget;

import android.view.View;

/** Draws the dragged item; its view's tag is the item to place. */
public class PendingItemDragHelper {
    public final View mView;

    public PendingItemDragHelper(View view) {
        mView = view;
    }
}
