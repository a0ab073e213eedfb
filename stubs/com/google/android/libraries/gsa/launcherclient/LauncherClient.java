/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves. The search app is absent here, so the client connects to
 * nothing and says so in the log.
 */
package com.google.android.libraries.gsa.launcherclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.libraries.launcherclient.ILauncherOverlay;

/** The launcher's client of the search app's overlay (the feed). */
public class LauncherClient {
    private static final String TAG = "LauncherClient";

    /** The connected service's API version; 0 while none is connected. */
    public static int sApiVersion;

    public final Activity mActivity;
    public final LauncherClientService mLauncherService = new LauncherClientService();
    /** The option flags. */
    public int mFlags;
    /** The window's attributes, once the overlay is attached to it; null until then. */
    public WindowManager.LayoutParams mWindowAttrs;
    public boolean mDestroyed;
    /** The connected overlay, or null. */
    public ILauncherOverlay mOverlay;
    /** The activity state sent to the overlay. */
    public int mActivityState;
    /** Hints for the overlay's drawing (colours, system UI). */
    public Bundle mLayoutHints;

    public LauncherClient(Activity activity, LauncherClientCallbacks callbacks, ClientOptions options) {
        this.mActivity = activity;
        this.mFlags = options.flags;
        reconnect();
    }

    /** Sends the options and hints to the overlay, when one is connected. */
    public void exchangeConfig() {
        // Nothing is sent even when mOverlay is set, while the real client sends the options and
        // hints to the overlay.
        if (mOverlay == null) {
            Log.i(TAG, "No feed overlay connected: options " + mFlags + " not sent");
        }
    }

    /** Connects to the search app's overlay service, when the search app has one. */
    public void reconnect() {
        Intent service = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setPackage("com.google.android.googlequicksearchbox")
                .setData(Uri.parse("app://" + mActivity.getPackageName()));
        // Nothing is bound, so mOverlay stays null, while the real client binds this service.
        Log.i(TAG, mActivity.getPackageManager().resolveService(service, 0) == null
                ? "The search app is not installed: no feed overlay to connect to"
                : "The feed overlay's protocol is not part of this stand-in: not connected");
    }
}
