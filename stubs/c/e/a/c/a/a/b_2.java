/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves, under the names this app uses for it. The search app is absent
 * here, so the client connects to nothing and says so in the log.
 */
package c.e.a.c.a.a;

/** What the client tells the launcher's overlay; nothing is told while no overlay is connected. */
public interface b_2 {
}
