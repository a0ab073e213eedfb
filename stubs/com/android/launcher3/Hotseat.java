/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The dock at the bottom of the home screen (R.id.hotseat): its row of icons, with the widgets
 * placed in the dock below it, as high as the device profile's dock; the scrim may draw a
 * background behind it.
 */
public class Hotseat extends LinearLayout {
    /** The dock's icons: one row of the grid's dock columns. */
    public final CellLayout mContent;

    public Hotseat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // This stub builds the CellLayout here, 1 by 1 until setGridSize, while the launcher's
        // Hotseat finds it in its inflated layout.
        mContent = new CellLayout(context, null);
        addView(mContent, LayoutParams.MATCH_PARENT,
                Launcher.getLauncher(context).getDeviceProfile().hotseatCellHeightPx);
    }
}
