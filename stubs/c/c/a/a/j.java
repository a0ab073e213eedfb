/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** One purchase, as the store describes it in JSON, with the store's signature. */
public class j {
    private final String originalJson;
    private final String signature;
    public final JSONObject c;

    public j(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.c = new JSONObject(originalJson);
    }

    public String a() {
        return originalJson;
    }

    public String b() {
        return signature;
    }

    /** The answer to a purchases query: a response code and the purchases, or null. */
    public static class PurchasesResult {
        public final int b;
        public final List<j> a;

        public PurchasesResult(int responseCode, List<j> purchases) {
            this.b = responseCode;
            this.a = purchases;
        }
    }
}
