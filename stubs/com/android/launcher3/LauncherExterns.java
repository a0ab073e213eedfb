/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

/** What a launcher offers to the parts that join it. */
public interface LauncherExterns {
    void setLauncherCallbacks(LauncherCallbacks callbacks);
}
