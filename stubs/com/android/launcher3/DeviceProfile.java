/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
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

    public DeviceProfile(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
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
    }
}
