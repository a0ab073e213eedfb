/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves. The search app is absent here, so the client connects to
 * nothing and says so in the log.
 */
package com.google.android.libraries.gsa.launcherclient;

/** What the client tells the launcher's overlay; nothing is told while no overlay is connected. */
public interface LauncherClientCallbacks {
}
