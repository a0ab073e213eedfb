/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.compatuioverrides;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

/** The colours of the wallpaper, which the launcher's text and scrims follow. */
public class WallpaperColorInfo {
    private static WallpaperColorInfo sInstance;

    /** The wallpaper is dark: its main colour's luminance is below one half. */
    public boolean mIsDark;

    private WallpaperColorInfo(Context context) {
        // The wallpaper's colours are known from O MR1 on; before, or without any, it counts as
        // light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperColors colors = WallpaperManager.getInstance(context)
                    .getWallpaperColors(WallpaperManager.FLAG_SYSTEM);
            if (colors != null) {
                mIsDark = Color.luminance(colors.getPrimaryColor().toArgb()) < 0.5f;
            }
        }
    }

    public static synchronized WallpaperColorInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperColorInfo(context.getApplicationContext());
        }
        return sInstance;
    }
}
