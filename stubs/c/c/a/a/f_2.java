/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

/** Told how connecting to the billing service ended. */
public interface f_2 {
    /** The service disconnected. */
    void a();

    /** Setup finished with this response code (0 ok, 3 billing unavailable). */
    void a(int responseCode);
}
