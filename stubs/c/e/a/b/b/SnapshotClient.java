// Stand-in for com.google.android.gms.awareness.SnapshotClient (Play services Awareness). The code
// only reaches it through chained calls, so it carries its real simple name. The service is gone:
// every snapshot it gives is a failed task.
package c.e.a.b.b;

import c.e.a.b.tasks.Task;

/**
 * Client for one-off snapshots of the device context.
 */
public final class SnapshotClient {
    /** SnapshotClient.getWeather(): always a failed task, since the weather service is shut down. */
    public Task<c.e.a.b.b.b.a_2> b() {
        return Task.failed();
    }
}
