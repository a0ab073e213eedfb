// Stand-in for com.google.android.gms.tasks.Task (Play services tasks).
package com.google.android.gms.tasks;

/**
 * An already finished asynchronous result.
 */
public final class Task<TResult> {
    private final boolean successful;
    private final TResult result;

    private Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** A task that finished without a result. */
    public static <TResult> Task<TResult> failed() {
        return new Task<>(false, null);
    }

    /** The task is already finished, so the listener is told at once. */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Null for a failed task. */
    public TResult getResult() {
        // Play services throws RuntimeExecutionException from getResult on a failed task, but this
        // stub returns null.
        return result;
    }

    public boolean isSuccessful() {
        return successful;
    }
}
