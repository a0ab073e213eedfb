/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.b;

import android.os.Bundle;
import android.util.Log;

/** Logging and response-code helpers. */
public class a_2 {
    /** The response code in a service bundle; 0 when it has none. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            c(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        if (code == null) return 0;
        if (code instanceof Integer) return (Integer) code;
        c(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static void b(String tag, String message) {
        Log.v(tag, message);
    }

    public static void c(String tag, String message) {
        Log.w(tag, message);
    }
}
