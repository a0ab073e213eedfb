// Stand-in for com.google.android.gms.tasks.Task (Play services tasks). The code only reaches it
// through chained calls on the Awareness stand-in, so it sits here under its real simple name,
// with the one-letter members the code calls.
package c.e.a.b.tasks;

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

    /** Task.addOnCompleteListener(listener): the task is already finished, so it answers at once. */
    public Task<TResult> a(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    /** Task.getResult(): null for a failed task. */
    public TResult a() {
        return result;
    }

    /** Task.isSuccessful(). */
    public boolean b() {
        return successful;
    }
}
