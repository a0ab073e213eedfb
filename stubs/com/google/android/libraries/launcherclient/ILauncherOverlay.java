/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves. The search app is absent here, so the client connects to
 * nothing and says so in the log.
 */
package com.google.android.libraries.launcherclient;

import android.os.RemoteException;

/** The overlay service's binder. */
public interface ILauncherOverlay {
    /** Tells the overlay the launcher's activity state (bit 1: started). */
    void setActivityState(int activityState) throws RemoteException;
}
