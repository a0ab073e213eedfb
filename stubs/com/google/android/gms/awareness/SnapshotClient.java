// Stand-in for com.google.android.gms.awareness.SnapshotClient (Play services Awareness). The
// service is gone: every snapshot it gives is a failed task.
package com.google.android.gms.awareness;

import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.tasks.Task;

/**
 * Client for one-off snapshots of the device context.
 */
public final class SnapshotClient {
    /** Always a failed task, since the weather service is shut down. */
    public Task<WeatherResponse> getWeather() {
        // This task is already finished, while Play services completes it later.
        return Task.failed();
    }
}
