/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.logging;

import android.view.View;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.userevent.nano.LauncherLogProto;

/** Logs what the user does in the launcher. */
public class UserEventDispatcher {

    /** A view whose children's events are logged with the data of their container. */
    public interface LogContainerProvider {
        void fillInLogContainerData(View v, ItemInfo info, LauncherLogProto.Target target,
                                    LauncherLogProto.Target targetParent);
    }
}
