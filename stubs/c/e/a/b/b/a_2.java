// Stand-in for com.google.android.gms.awareness.Awareness (Play services Awareness, kept under the
// obfuscated name the code uses). No registry serves the library and its weather signal was shut
// down, so the snapshot client here always answers failure.
package c.e.a.b.b;

import android.content.Context;

/**
 * Entry point of the Awareness API: hands out the snapshot client.
 */
public final class a_2 {
    private a_2() {
    }

    /** Awareness.getSnapshotClient(Context). */
    public static SnapshotClient a(Context context) {
        return new SnapshotClient();
    }
}
