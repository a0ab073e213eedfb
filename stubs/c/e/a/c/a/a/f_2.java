/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves, under the names this app uses for it. The search app is absent
 * here, so the client connects to nothing and says so in the log.
 */
package c.e.a.c.a.a;

import c.e.a.c.b.a_2;

/** The connection to the overlay service, shared by the clients. */
public class f_2 {
    /** Stopped: the launcher is not started. */
    public boolean i;
    /** The connected overlay, or null. */
    public a_2 g;

    /** Drops the connection. */
    public void b() {
        g = null;
    }
}
