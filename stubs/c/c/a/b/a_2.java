/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.b;

import android.os.Bundle;
import android.util.Log;

import c.c.a.a.j;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Logging and response-code helpers. */
public class a_2 {
    /** The response code in a service bundle; 0 when it has none. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            c(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // Here a missing code is read as 0 (OK) with no log, while the library's helper first logs
        // it verbosely as assumed OK.
        if (code == null) return 0;
        if (code instanceof Integer) return (Integer) code;
        c(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    /**
     * The purchases of a store's answer: its purchase lists, else its one purchase; null when it
     * holds none or one cannot be read.
     */
    public static List<j> extractPurchases(Bundle bundle) {
        if (bundle == null) return null;
        List<String> data = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        List<String> signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (data == null) {
            if (bundle.getString("INAPP_PURCHASE_DATA") == null) return null;
            data = Collections.singletonList(bundle.getString("INAPP_PURCHASE_DATA"));
            signatures = Collections.singletonList(bundle.getString("INAPP_DATA_SIGNATURE"));
        }
        List<j> purchases = new ArrayList<>();
        try {
            for (int index = 0; index < data.size(); index++) {
                purchases.add(new j(data.get(index), signatures == null ? null : signatures.get(index)));
            }
        } catch (JSONException e) {
            c("BillingHelper", "Got an exception trying to decode the purchase: " + e);
            return null;
        }
        return purchases;
    }

    public static void b(String tag, String message) {
        Log.v(tag, message);
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
