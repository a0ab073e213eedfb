/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import c.c.a.b.a_2;

import java.util.ArrayList;
import java.util.Collections;

/** The billing client's implementation: its state, its service connection and its receivers. */
public class e_2 extends c_2 {
    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int a;
    public final b_2 b;
    public final Context c_3;
    public c.c.e.a.a_2 d;
    public ServiceConnection e;
    /** Subscriptions, subscription updates and extra buy-intent parameters supported. */
    public boolean f;
    public boolean g;
    public boolean h;
    /** Receives the purchase flow's answer from ProxyBillingActivity. */
    public final BroadcastReceiver i;
    private final k listener;

    public e_2(Context context, k listener) {
        this.c_3 = context.getApplicationContext();
        this.listener = listener;
        this.b = new b_2(c_3, listener);
        this.i = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                e_2.this.listener.a(intent.getIntExtra("response_code_key", 6),
                        a_2.extractPurchases(intent.getBundleExtra("response_bundle_key")));
            }
        };
    }

    @Override
    public boolean a() {
        return a == 2 && d != null && e != null;
    }

    /** Tells the purchases listener that a flow failed with this code, and returns it. */
    public int a(int responseCode) {
        listener.a(responseCode, null);
        return responseCode;
    }

    /** The extra parameters of a buy intent. */
    public Bundle a(g_2 params) {
        Bundle extra = new Bundle();
        if (params.f != 0) extra.putInt("prorationMode", params.f);
        if (params.d != null) extra.putString("accountId", params.d);
        if (params.e) extra.putBoolean("vr", true);
        if (params.c != null) extra.putStringArrayList("skusToReplace", new ArrayList<>(Collections.singletonList(params.c)));
        return extra;
    }

    /** Connects to the billing service and answers the setup listener. */
    public class BillingServiceConnection implements ServiceConnection {
        private final f_2 setupListener;

        public BillingServiceConnection(f_2 setupListener, Object unused) {
            this.setupListener = setupListener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Unlike Play Billing Library, which on connecting first asks the service which
            // billing features it supports, sets the support flags from the answers and may report
            // billing unavailable, this stub marks only the extra-parameters flag and reports
            // success at once.
            d = c.c.e.a.a_2.Stub.a(service);
            a = 2;
            h = true;
            setupListener.a(0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            d = null;
            a = 0;
            setupListener.a();
        }
    }
}
