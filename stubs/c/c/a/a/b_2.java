/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.c.a.b.a_2;

/** Hands the store's purchases-updated broadcasts to the purchases listener. */
public class b_2 {
    public final Context a;
    public final BillingBroadcastReceiver b;

    public b_2(Context context, k listener) {
        this.a = context;
        this.b = new BillingBroadcastReceiver(listener);
    }

    public static class BillingBroadcastReceiver extends BroadcastReceiver {
        private final k listener;
        /** Whether it is registered. */
        public boolean b;

        BillingBroadcastReceiver(k listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            listener.a(intent.getIntExtra("RESPONSE_CODE", 6), a_2.extractPurchases(intent.getExtras()));
        }
    }
}
