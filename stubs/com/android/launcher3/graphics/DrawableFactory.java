/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.launcher3.FastBitmapDrawable;

/** Makes the drawables of launcher icons. */
public class DrawableFactory {
    private static DrawableFactory sInstance;

    /**
     * Always makes a plain DrawableFactory, where Launcher3 loads the subclass its resources name.
     */
    public static synchronized DrawableFactory get(Context context) {
        if (sInstance == null) {
            sInstance = new DrawableFactory();
        }
        return sInstance;
    }

    public FastBitmapDrawable newIcon(Bitmap icon) {
        return new FastBitmapDrawable(icon);
    }
}
