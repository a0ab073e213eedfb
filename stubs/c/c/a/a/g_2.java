/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

/** Parameters of one purchase flow: SKU, SKU type, SKU replaced, account id, VR flow, proration mode. */
public class g_2 {
    public String a;
    public String b;
    public String c;
    public String d;
    public boolean e;
    public int f;

    /** Whether the flow runs in VR. */
    public boolean a() {
        return e;
    }
}
