/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves. The search app is absent here, so the client connects to
 * nothing and says so in the log.
 */
package com.google.android.libraries.gsa.launcherclient;

import com.google.android.libraries.launcherclient.ILauncherOverlay;

/** The connection to the overlay service, shared by the clients. */
public class LauncherClientService {
    /** Stopped: the launcher is not started. */
    public boolean mStopped;
    /** The connected overlay, or null. */
    public ILauncherOverlay mOverlay;

    /** Drops the connection. */
    public void disconnect() {
        // Only the field is cleared, while the real client also unbinds from the service.
        mOverlay = null;
    }
}
