/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/** Gives the icon of an app. The app names its own provider in R.string.icon_provider_class. */
public class IconProvider {

    /** The activity's own icon at the density asked for. */
    public Drawable getIcon(LauncherActivityInfo info, int iconDpi, boolean flattenDrawable) {
        return info.getIcon(iconDpi);
    }

    /** The provider class named by R.string.icon_provider_class, made with its (Context) constructor. */
    public static IconProvider newInstance(Context context) {
        String className = context.getString(R.string.icon_provider_class);
        if (TextUtils.isEmpty(className)) {
            return new IconProvider();
        }
        try {
            return (IconProvider) Class.forName(className).getConstructor(Context.class)
                    .newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Bad icon provider class " + className, e);
        }
    }
}
