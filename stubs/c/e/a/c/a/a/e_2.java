/*
 * Stand-in for the search app's launcher-overlay client library (the feed on the left of the home
 * screen), which no registry serves, under the names this app uses for it. The search app is absent
 * here, so the client connects to nothing and says so in the log.
 */
package c.e.a.c.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import c.e.a.c.b.a_2;

/** The launcher's client of the search app's overlay (the feed). */
public class e_2 {
    private static final String TAG = "LauncherClient";

    /** The connected service's API version; 0 while none is connected. */
    public static int a;

    public final Activity b;
    public final f_2 c_3 = new f_2();
    /** The option flags. */
    public int f;
    /** The window's attributes, once the overlay is attached to it; null until then. */
    public WindowManager.LayoutParams g;
    /** Destroyed. */
    public boolean i;
    /** The connected overlay, or null. */
    public a_2 j;
    /** The activity state sent to the overlay. */
    public int k;
    /** Hints for the overlay's drawing (colours, system UI). */
    public Bundle n;

    public e_2(Activity activity, b_2 callbacks, g_2 options) {
        this.b = activity;
        this.f = options.a;
        d();
    }

    /** Sends the options and hints to the overlay, when one is connected. */
    public void a() {
        if (j == null) {
            Log.i(TAG, "No feed overlay connected: options " + f + " not sent");
        }
    }

    /** Connects to the search app's overlay service, when the search app has one. */
    public void d() {
        Intent service = new Intent("com.android.launcher3.WINDOW_OVERLAY")
                .setPackage("com.google.android.googlequicksearchbox")
                .setData(Uri.parse("app://" + b.getPackageName()));
        Log.i(TAG, b.getPackageManager().resolveService(service, 0) == null
                ? "The search app is not installed: no feed overlay to connect to"
                : "The feed overlay's protocol is not part of this stand-in: not connected");
    }
}
