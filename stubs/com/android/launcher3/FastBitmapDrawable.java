/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;

/** The drawable of a launcher icon: its bitmap, drawn to the bounds it is given. */
public class FastBitmapDrawable extends BitmapDrawable {

    public FastBitmapDrawable(Bitmap bitmap) {
        super(null, bitmap);
        setFilterBitmap(true);
    }

    /** The launcher keeps the icon's colour with it; the stand-in draws the bitmap alone. */
    public FastBitmapDrawable(Bitmap bitmap, int iconColor) {
        this(bitmap);
    }

    /** A disabled item's icon is drawn grey. */
    public void setIsDisabled(boolean isDisabled) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(isDisabled ? 0f : 1f);
        setColorFilter(isDisabled ? new ColorMatrixColorFilter(matrix) : null);
    }
}
