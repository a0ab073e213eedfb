// Stand-in for com.google.android.gms.awareness.Awareness (Play services Awareness). No registry
// serves the library and its weather signal was shut down, so the snapshot client here always
// answers failure.
package com.google.android.gms.awareness;

import android.content.Context;

/**
 * Entry point of the Awareness API: hands out the snapshot client.
 */
public final class Awareness {
    private Awareness() {
    }

    public static SnapshotClient getSnapshotClient(Context context) {
        // The context is ignored, since the stub client needs none.
        return new SnapshotClient();
    }
}
