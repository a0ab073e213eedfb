/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.dragndrop;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;

/** Finishes drags: a dropped item is placed on the home screen. */
public class DragController {
    private final Launcher mLauncher;

    public DragController(Launcher launcher) {
        mLauncher = launcher;
    }

    /** Stores the dropped item on the home screen, which shows it. */
    public void onDrop(ItemInfo item) {
        LauncherAppState.getInstance(mLauncher, false).mLauncherProvider.addItem(item);
        mLauncher.bindAllApplications();
    }
}
