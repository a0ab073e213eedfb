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
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** The colours of the wallpaper, which the launcher's text and scrims follow. */
public class WallpaperColorInfo {
    private static WallpaperColorInfo sInstance;

    /** The wallpaper is dark: its main colour's luminance is below one half. */
    public boolean mIsDark;
    /** The wallpaper's main and second colours; without colours, a light grey and white. */
    public int mMainColor = Color.LTGRAY;
    public int mSecondaryColor = Color.WHITE;
    /** Told each time the wallpaper's colours change. */
    public final List<OnChangeListener> mListeners = new ArrayList<>();

    /** Follows the wallpaper's colours. */
    public interface OnChangeListener {
        void onExtractedColorsChanged(WallpaperColorInfo wallpaperColorInfo);
    }

    private WallpaperColorInfo(Context context) {
        // The wallpaper's colours are known from O MR1 on; before, or without any, it counts as
        // light.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            update(wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM));
            wallpaperManager.addOnColorsChangedListener((colors, which) -> {
                if ((which & WallpaperManager.FLAG_SYSTEM) != 0) {
                    update(colors);
                    for (OnChangeListener listener : new ArrayList<>(mListeners)) {
                        listener.onExtractedColorsChanged(this);
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    private void update(WallpaperColors colors) {
        if (colors != null) {
            mMainColor = colors.getPrimaryColor().toArgb();
            mSecondaryColor = colors.getSecondaryColor() != null
                    ? colors.getSecondaryColor().toArgb() : mMainColor;
            mIsDark = Color.luminance(mMainColor) < 0.5f;
        }
    }

    public int getSecondaryColor() {
        return mSecondaryColor;
    }

    public static synchronized WallpaperColorInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallpaperColorInfo(context.getApplicationContext());
        }
        return sInstance;
    }
}
