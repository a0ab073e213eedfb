/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Runs tasks on the thread of a looper. */
public class LooperExecutor implements Executor {
    private final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        // Always posts, even from the looper's own thread, so the task runs later; Launcher3 runs
        // it at once when it is called on that thread.
        mHandler.post(runnable);
    }
}
