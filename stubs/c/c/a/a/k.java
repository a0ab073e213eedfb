/*
 * Stand-in for Play Billing Library 1.1 (com.android.billingclient), which no registry serves. It keeps
 * the names the app uses for it. There is no store here: the client never connects, so nothing is owned.
 */
package c.c.a.a;

import java.util.List;

/** Told when a purchase flow ends. */
public interface k {
    void a(int responseCode, List<j> purchases);
}
