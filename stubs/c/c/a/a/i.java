/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** The library's in-process broadcasts, here the androidx ones. */
public class i {
    private final LocalBroadcastManager manager;

    private i(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static i a(Context context) {
        return new i(context);
    }

    public void a(BroadcastReceiver receiver, IntentFilter filter) {
        manager.registerReceiver(receiver, filter);
    }
}
