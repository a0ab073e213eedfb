/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/** Sizes of the launcher's parts on this device, in pixels. */
public class DeviceProfile {
    public final int iconSizePx;
    public final int iconTextSizePx;
    /** Gap between an icon and its label. */
    public final int iconDrawablePaddingPx;
    /** The same gap before any scaling (the stand-in does not scale). */
    public final int iconDrawablePaddingOriginalPx;
    /** A home-screen cell: icon, gap and one line of label. */
    public final int cellHeightPx;
    public final int hotseatIconSize;
    public final int hotseatIconTextSizePx;
    public final int allAppsIconSizePx;
    public final int folderIconSizePx;
    /** The cell of the icon previews in the settings. */
    public final int previewCellHeightPx;
    /** The dock's row of icons (Hotseat), 96dp tall. */
    public final int hotseatCellHeightPx;
    /**
     * The dock's height: its row of icons and the widgets placed below it, which the launcher adds
     * as it places them; the scrim draws the dock's background over this height.
     */
    public int hotseatBarSizePx;
    /** System-bar insets inside the launcher's views; its root pads for the bars itself. */
    public final Rect mInsets = new Rect();
    /** Padding around the workspace pages; the stand-in's one page has none. */
    public final Rect workspacePadding = new Rect();
    private final boolean isLandscape;

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // These sizes are fixed dp values, the same on every device, while the launcher takes them
        // from the device's grid profile and scales them to fit the screen.
        iconSizePx = Utilities.pxFromDp(56, metrics);
        iconTextSizePx = Utilities.pxFromDp(14, metrics);
        iconDrawablePaddingPx = Utilities.pxFromDp(8, metrics);
        iconDrawablePaddingOriginalPx = iconDrawablePaddingPx;
        cellHeightPx = iconSizePx + iconDrawablePaddingPx + Utilities.calculateTextHeight(iconTextSizePx);
        hotseatIconSize = iconSizePx;
        hotseatIconTextSizePx = iconTextSizePx;
        allAppsIconSizePx = iconSizePx;
        folderIconSizePx = iconSizePx;
        previewCellHeightPx = cellHeightPx;
        hotseatCellHeightPx = Utilities.pxFromDp(96, metrics);
        hotseatBarSizePx = hotseatCellHeightPx;
        isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A phone in landscape shows the dock as a bar at the side; the stand-in is a phone. */
    public boolean isVerticalBarLayout() {
        return isLandscape;
    }

    /** Landscape turned the other way (the dock bar on the left); the stand-in never turns so. */
    public boolean isSeascape() {
        return false;
    }
}
