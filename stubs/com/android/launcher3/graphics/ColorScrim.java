/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.graphics;

import android.content.res.Resources;

import projekt.launcher.R;

/** The launcher's scrims over the wallpaper. */
public final class ColorScrim {

    private ColorScrim() {
    }

    /** The alpha (0-255) of a scrim tinted with a colour taken from the wallpaper. */
    public static int getScrimAlpha(Resources res) {
        return res.getInteger(R.integer.extracted_color_gradient_alpha);
    }
}
