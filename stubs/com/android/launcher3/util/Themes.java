/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.content.res.TypedArray;

/** Values of the theme of a context. */
public final class Themes {

    private Themes() {
    }

    public static int getColorAccent(Context context) {
        return getAttrColor(context, android.R.attr.colorAccent);
    }

    /** The colour the theme gives the attribute, or 0 when it gives none. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[] {attr});
        int color = ta.getColor(0, 0);
        ta.recycle();
        return color;
    }

    /** The boolean the theme gives the attribute, or false when it gives none. */
    public static boolean getAttrBoolean(Context context, int attr) {
        TypedArray ta = context.obtainStyledAttributes(new int[] {attr});
        boolean value = ta.getBoolean(0, false);
        ta.recycle();
        return value;
    }
}
