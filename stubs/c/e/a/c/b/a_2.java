/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves, under the names this app uses for it. The search app is absent
 * here, so the client connects to nothing and says so in the log.
 */
package c.e.a.c.b;

import android.os.RemoteException;

/** The overlay service's binder. */
public interface a_2 {
    /** Tells the overlay the launcher's activity state (bit 1: started). */
    void c(int activityState) throws RemoteException;
}
