/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Intents about apps. */
public final class PackageManagerHelper {

    private PackageManagerHelper() {
    }

    /** Searches the app store for the query; a device may have no store to open it. */
    public static Intent getMarketSearchIntent(Context context, String query) {
        return new Intent(Intent.ACTION_VIEW)
                .setData(new Uri.Builder()
                        .scheme("market")
                        .authority("search")
                        .appendQueryParameter("q", query)
                        .build())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
