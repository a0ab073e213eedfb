/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.allapps.search;

/** Finds the apps for the drawer's search box. */
public interface SearchAlgorithm {
    void doSearch(String query, AllAppsSearchBarController.Callbacks callback);

    /** Stops pending searches; with true, results already found are not delivered either. */
    void cancel(boolean interruptActive);
}
