/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.userevent.nano;

/** The launcher's event log records. */
public final class LauncherLogProto {

    private LauncherLogProto() {
    }

    /** Kinds of container an item is launched or dragged from. */
    public static final class ContainerType {
        public static final int SEARCHRESULT = 8;
    }

    /** One element of a logged event: the item, or the container it is in. */
    public static final class Target {
        public int containerType;
        /** The item's rank among the predictions it was picked from, or -1. */
        public int predictedRank;
    }
}
