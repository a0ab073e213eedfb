/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/** Starts the store's buy screen and hands its answer back to the billing client. */
public class ProxyBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent buyIntent = getIntent().getParcelableExtra("BUY_INTENT");
        try {
            startIntentSenderForResult(buyIntent.getIntentSender(), 100, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            answer(6, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This stub ignores requestCode and counts data without RESPONSE_CODE as 6, while the
        // library reads a missing code as 0 (OK).
        answer(data == null ? 6 : data.getIntExtra("RESPONSE_CODE", 6), data == null ? null : data.getExtras());
    }

    /** Hands the store's answer on to the client: its code, and the extras that hold its purchases. */
    private void answer(int responseCode, Bundle result) {
        Intent answer = new Intent("proxy_activity_response_intent_action").putExtra("response_code_key", responseCode)
                .putExtra("response_bundle_key", result);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
        finish();
    }
}
