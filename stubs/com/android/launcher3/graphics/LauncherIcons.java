/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.android.launcher3.Utilities;

/** Draws launcher icon bitmaps. Callers take one with obtain() and hand it back with recycle(). */
public class LauncherIcons implements AutoCloseable {
    /** Size of an icon bitmap, in dp. */
    public static final int ICON_SIZE_DP = 48;

    private LauncherIcons() {
    }

    /** Each caller gets its own; nothing is shared, so nothing needs pooling. */
    public static LauncherIcons obtain(Context context) {
        return new LauncherIcons();
    }

    /**
     * Empty in this stub, unlike Launcher3, where recycle returns the instance to the pool that
     * obtain takes from.
     */
    public void recycle() {
    }

    @Override
    public void close() {
        recycle();
    }

    /** Draws the drawable into an icon-sized bitmap. */
    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        int size = Utilities.pxFromDp(ICON_SIZE_DP, context.getResources().getDisplayMetrics());
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, size, size);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * The icon of a folder shown as one app's icon (this app's option): the app's icon, and with
     * showMaskIcon a small dot in the corner that tells it opens a folder. The home screen and the
     * dock draw it alike.
     */
    public Bitmap createFolderMaskIcon(Bitmap icon, boolean isDesktop, boolean showMaskIcon) {
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        if (showMaskIcon) {
            float radius = result.getWidth() / 8f;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            new Canvas(result).drawCircle(result.getWidth() - radius, result.getHeight() - radius,
                    radius, paint);
        }
        return result;
    }
}
