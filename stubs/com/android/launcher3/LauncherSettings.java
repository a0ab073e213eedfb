/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

/** Names and values of the launcher's database. */
public final class LauncherSettings {

    private LauncherSettings() {
    }

    /** The favorites table: every item on the home screen and in the dock. */
    public static final class Favorites {
        public static final String TABLE_NAME = "favorites";

        public static final int CONTAINER_DESKTOP = -100;
        public static final int CONTAINER_HOTSEAT = -101;

        public static final int ITEM_TYPE_APPLICATION = 0;
        public static final int ITEM_TYPE_SHORTCUT = 1;
        public static final int ITEM_TYPE_FOLDER = 2;
        public static final int ITEM_TYPE_DEEP_SHORTCUT = 6;

        private Favorites() {
        }
    }
}
