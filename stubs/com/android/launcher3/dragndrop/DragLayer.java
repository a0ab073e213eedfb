/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.dragndrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The layer over the home screen that holds popups and bottom sheets while they are open. */
public class DragLayer extends FrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
