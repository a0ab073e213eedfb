// Stand-in for com.google.android.gms.tasks.OnCompleteListener (Play services tasks), under its
// real simple name since the code only passes it as a lambda.
package c.e.a.b.tasks;

/**
 * Told when a task finishes.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
