/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** The drawable of a launcher icon: its bitmap, drawn to the bounds it is given. */
public class FastBitmapDrawable extends BitmapDrawable {

    public FastBitmapDrawable(Bitmap bitmap) {
        super((Resources) null, bitmap);
        setFilterBitmap(true);
    }
}
