/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

/** Decides which apps the launcher shows. The app names its own filter in R.string.app_filter_class. */
public class AppFilter {

    public boolean shouldShowApp(ComponentName app) {
        return true;
    }

    /** The filter class named by R.string.app_filter_class, made with its (Context) constructor. */
    public static AppFilter newInstance(Context context) {
        String className = context.getString(R.string.app_filter_class);
        if (TextUtils.isEmpty(className)) {
            return new AppFilter();
        }
        try {
            return (AppFilter) Class.forName(className).getConstructor(Context.class)
                    .newInstance(context);
        } catch (ReflectiveOperationException e) {
            // This stub throws when it cannot make the class, while the launcher logs the failure
            // and falls back to the plain AppFilter.
            throw new IllegalStateException("Bad app filter class " + className, e);
        }
    }
}
