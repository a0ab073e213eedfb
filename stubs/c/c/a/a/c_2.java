/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

/** The billing client. */
public abstract class c_2 {
    /** Whether the client is connected to the billing service. */
    public abstract boolean a();
}
