/*
 * Robolectric tests of the Plus flow. A fake billing binder, Store, is bound under the store's
 * billing service name, so the app's billing code can query it, buy through it and send owned
 * purchases on for backend verification, which the tests expect to fail. The tests check the
 * toasts and dialogs that settings shows for each result, the foreground PaymentService that
 * settles on a status and stops, and the preferences, home tabs and search results gated by
 * App.paymentStatus. Static state lives as long as the JVM, so it is reset before and after every
 * test.
 */
package projekt.launcher.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.HomeFragment;
import projekt.launcher.fragments.SearchFragment;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.InterfaceFragment;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.fragments.layout.pages.Dock;
import projekt.launcher.fragments.layout.pages.Drawer;
import projekt.launcher.fragments.theming.iconography.AppDrawer;
import projekt.launcher.fragments.theming.iconography.Homescreen;
import projekt.launcher.views.ProListPreference;

/** Plus: buying, verifying, the dialogs, the paid view, the licence service and the gating. Every test starts unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * One purchase of the "supreme" product with order id GPA.77. A test makes a second owned
     * purchase from it by changing only the order id.
     */
    private static final String SUPREME = "{\"orderId\":\"GPA.77\",\"productId\":\"supreme\",\"purchaseToken\":\"t1\"}";
    private App app;
    private ProjektLauncher launcher;

    @Before
    public void startLauncher() {
        // paymentStatus and recreateSettings are static and outlive a test's activities, so each
        // test starts unpaid and with no pending settings recreate.
        App.paymentStatus = -1;
        ProjektLauncher.recreateSettings = false;
        LauncherAppState.INSTANCE = null;
        app = (App) RuntimeEnvironment.getApplication();
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
    }

    @After
    public void unpaid() {
        App.paymentStatus = -1;
        ProjektLauncher.recreateSettings = false;
    }

    /** A test's own store: it owns the purchases given, and its buy screen is a plain intent. */
    static class Store extends c.c.e.a.a_2.Stub {
        final List<String> owned = new ArrayList<>();

        @Override public Bundle getBuyIntentExtraParams(int v, String p, String sku, String t, String d, Bundle e) {
            Bundle answer = new Bundle();
            // The buy intent is wrapped in an immutable PendingIntent under a BUY_INTENT key,
            // carrying the requested sku. Recent Android requires an explicit mutability flag on a
            // PendingIntent.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("store.BUY").putExtra("sku", sku), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
        @Override public Bundle getBuyIntentToReplaceSkus(int v, String p, List<String> o, String s, String t, String d) {
            return null;
        }
        @Override public Bundle getBuyIntent(int v, String p, String sku, String t, String d) {
            return null;
        }
        /**
         * Answers with three parallel lists, one entry per owned purchase: names sku0, sku1 and so
         * on, the purchase JSON, and a signature.
         */
        @Override public Bundle getPurchases(int v, String p, String type, String token) {
            Bundle answer = new Bundle();
            ArrayList<String> skus = new ArrayList<>();
            for (int i = 0; i < owned.size(); i++) skus.add("sku" + i);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned));
            // new String[n] holds n nulls, so every signature is null while the three lists stay
            // the same length. Two owned purchases give ["sku0","sku1"], both JSON strings and
            // [null,null].
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList(new String[owned.size()])));
            return answer;
        }
    }

    /** Installs the store and starts the app again, so its billing connects to it. */
    private Store startWithStore(String... owned) {
        // The component and an intent filter for the BIND action let the bind intent resolve.
        // setComponentNameAndServiceForBindService makes bindService hand back the Store binder.
        // Running app.onCreate again sets up billing anew against it, and the idle delivers the
        // connection callbacks.
        Store store = new Store();
        store.owned.addAll(Arrays.asList(owned));
        ComponentName service = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        app.onCreate();
        idle();
        return store;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the backend call, which runs on OkHttp's threads and answers on the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 1200 × 50 ms, one minute, idling the main looper each round so the
        // answer posted from the background thread runs. If the condition is still false, the
        // final assertion fails.
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private ActivityController<SettingsActivity> openSettings() {
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, new Intent(launcher, SettingsActivity.class)).setup();
        idle();
        return controller;
    }

    private static Preference home(SettingsActivity settings, String key) {
        // The home screen is found by its class name as fragment tag.
        return ((HomeFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName())).findPreference(key);
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void getPlusWithoutStoreShowsTheErrorAndOpensNothing() {
        SettingsActivity settings = openSettings().get();
        Preference getPlus = home(settings, "get_plus");
        assertEquals("Plus: unregistered", getPlus.getTitle().toString());

        getPlus.performClick();
        idle();
        assertEquals("The purchase failed (error -1)", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);
    }

    @Test
    public void aCompletedPurchaseReachesVerification() throws Exception {
        Store store = startWithStore();
        SettingsActivity settings = openSettings().get();
        home(settings, "get_plus").performClick();
        // The buy flow started ProxyBillingActivity with the store's intent. Building it from that
        // intent stands in for the purchase screen.
        ProxyBillingActivity proxy = Robolectric.buildActivity(ProxyBillingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // The store completes the purchase and answers with it.
        store.owned.add(SUPREME);
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", SUPREME).putExtra("INAPP_DATA_SIGNATURE", "sig");
        // Request code 100 with RESULT_OK and response code 0 hands the purchase JSON and
        // signature back to the billing code. No toast follows, and the purchase goes on to
        // verification.
        shadowOf(proxy).callOnActivityResult(100, Activity.RESULT_OK, answer);
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        await(() -> App.getPrefs().getBoolean("pref_show_verification_error", false));
        assertEquals(SUPREME, app.billing.purchases.get(0).a());
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);
    }

    @Test
    public void purchasesListenerToastsCancelAndRequeriesWhenAlreadyOwned() {
        app.billing.a(1, null);
        assertEquals("The purchase was cancelled", ShadowToast.getTextOfLatestToast());

        // 7: already owned, so the owned items are queried again (no store: unpaid).
        app.billing.a(7, null);
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void oneOwnedPurchaseFailsAtTheUnreachableServerAndTheDialogRetries() throws Exception {
        startWithStore(SUPREME);
        // The owned purchase is queried at start and sent for verification. The failure sets the
        // error flag, stores no order code and leaves the status at index 3.
        await(() -> App.getPrefs().getBoolean("pref_show_verification_error", false));
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);
        assertNull(App.getPrefs().getString("pref_order_code", null));

        SettingsActivity settings = openSettings().get();
        // Opening settings shows the verification error as a dialog that cannot be cancelled, and
        // clears the flag so it shows only once.
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Verification failed", title(error));
        assertFalse(shadowOf(error).isCancelable());
        assertFalse(App.getPrefs().getBoolean("pref_show_verification_error", true));

        // The positive button retries the verification, which fails again and sets the flag again.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> App.getPrefs().getBoolean("pref_show_verification_error", false));
        assertTrue(Utilities.isProApp() != 57895187);
    }

    @Test
    public void severalOwnedAreUnpaidAndAnotherProductSendsNothing() throws Exception {
        // Two owned supreme purchases leave the status at index 3.
        Store store = startWithStore(SUPREME, SUPREME.replace("GPA.77", "GPA.78"));
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);

        App.paymentStatus = -1;
        store.owned.clear();
        store.owned.add("{\"orderId\":\"GPA.9\",\"productId\":\"other\",\"purchaseToken\":\"t\"}");
        // A purchase of another product sends nothing for verification. The fixed sleep and idle
        // give any background answer time to post, and then the status stays -1 with no error
        // flag.
        app.billing.queryAndVerifyPurchases();
        Thread.sleep(300);
        idle();
        assertEquals(-1, App.paymentStatus);
        assertFalse(App.getPrefs().getBoolean("pref_show_verification_error", false));
    }

    @Test
    public void thankYouDialogShowsOnceAndOkOpensTheStore() {
        // The flag makes settings show the thank-you dialog when it opens, and OK opens the store
        // page of the package.
        App.getPrefs().edit().putBoolean("pref_should_be_grateful", true).apply();
        SettingsActivity settings = openSettings().get();
        AlertDialog thanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Thank you!", title(thanks));
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=projekt.launcher"), shadowOf(settings).getNextStartedActivity().getData());

        // Clearing the shadow's latest dialog means a null result after reopening settings proves
        // no new dialog appeared.
        ShadowDialog.reset();
        openSettings();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void validatedShowsTheOrderIdOrQueriesAgain() {
        // The status at index 4 is the one these tests treat as validated.
        app.billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
        App.getPrefs().edit().putString("pref_order_code", "GPA.77").apply();
        SettingsActivity settings = openSettings().get();
        Preference getPlus = home(settings, "get_plus");
        assertEquals("Plus: registered", getPlus.getTitle().toString());
        getPlus.performClick();
        assertEquals("Order number: GPA.77", ShadowToast.getTextOfLatestToast());

        App.getPrefs().edit().remove("pref_order_code").apply();
        // With no order code stored, the tap shows ":)" and queries the store again. With no store
        // bound, that leaves the status at index 3.
        getPlus.performClick();
        assertEquals(":)", ShadowToast.getTextOfLatestToast());
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], App.paymentStatus);
    }

    @Test
    public void paymentServiceWaitsForAStatusThenSetsUnpaidAndStops() throws Exception {
        AtomicInteger seen = new AtomicInteger();
        // The callback copies the status at the moment the key is validated. The launcher already
        // started PaymentService at startup, and that intent is reused here.
        app.getKeyValidatedCallbacks().add(() -> seen.set(App.paymentStatus));
        Intent start = shadowOf(launcher).getNextStartedService();
        ServiceController<PaymentService> controller =
                Robolectric.buildService(PaymentService.class, start).create().startCommand(0, 1);
        PaymentService service = controller.get();
        assertEquals(3000, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Launcher service", notification.extras.getString(Notification.EXTRA_TITLE));

        Thread.sleep(3000);
        // 0 is the AtomicInteger's initial value, so after three seconds the callback has not yet
        // stored anything.
        assertEquals(0, seen.get());
        // Polls for up to six seconds until the service stops itself. By then the callback has
        // seen the index-3 status and the foreground state has ended.
        for (int i = 0; i < 60 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(100);
        assertEquals(PaymentConstants.PAYMENT_STATUS[3], seen.get());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void proPreferencesNeedPlusUntilValidated() {
        // Each row names a screen for fragment(), followed by the keys that need Plus on it. The
        // loop runs every row once unpaid and once after validation.
        String[][] screens = {
                {"InterfaceFragment", "fingerprint_lock", "pref_hidden_dashboards"},
                {"WidgetFragment", "pref_smartspace", "google_smartspace", "pref_show_smartspace_in_dock"},
                {"Dock", "pages_two_row_dock"},
                {"Drawer", "pref_show_predictions"},
                {"AppDrawer", "pref_enable_app_drawer_label_label", "pref_custom_icon_text_size",
                        "pref_custom_icon_text_color", "pref_custom_icon_text_color_toggle", "pref_enable_icon_multiple_lines"},
                {"IconDock", "pref_enable_dock_icon_text", "pref_custom_dock_icon_text_size",
                        "pref_custom_dock_icon_text_color", "pref_custom_dock_icon_text_color_toggle", "pref_enable_icon_text_shadow_dock"},
                {"Homescreen", "pref_enable_workspace_icon_text", "pref_custom_workspace_icon_text_size",
                        "pref_custom_workspace_icon_text_color", "pref_custom_workspace_icon_text_color_toggle",
                        "pref_enable_icon_text_shadow", "pref_enable_icon_multiple_lines_workspace"}};
        Apps.install(launcher, "Clock", "Camera", "Phone", "Mail");
        for (boolean paid : new boolean[] {false, true}) {
            if (paid) app.billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
            SettingsActivity settings = openSettings().get();
            for (String[] screen : screens) {
                PreferenceFragmentCompat fragment = fragment(screen[0]);
                SettingsActivity.replaceFragment(settings, fragment);
                idle();
                for (int i = 1; i < screen.length; i++) {
                    Preference pref = fragment.findPreference(screen[i]);
                    if (pref == null) continue; // hidden by its screen (a colour while its toggle is off)
                    String summary = String.valueOf(pref.getSummary());
                    // The summary reads "Needs Plus" exactly when unpaid.
                    assertEquals(screen[i], !paid, summary.equals("Needs Plus"));
                    // A ProListPreference opens its dialog only when paid.
                    if (pref instanceof ProListPreference) {
                        ShadowDialog.reset();
                        pref.performClick();
                        idle();
                        assertEquals(screen[i], paid, ShadowDialog.getLatestDialog() != null);
                    } else if (!paid && pref.getClass() == Preference.class) {
                        // An entry that opens a screen offers Plus instead.
                        ShadowToast.reset();
                        pref.performClick();
                        idle();
                        assertSame(fragment, settings.getVisibleFragment());
                        assertEquals(screen[i], "The purchase failed (error -1)", ShadowToast.getTextOfLatestToast());
                    } else if (!paid) {
                        assertFalse(screen[i], pref.isEnabled());
                        // Its screen's rules may enable it again; a tap or a change does nothing.
                        pref.setEnabled(true);
                        ShadowDialog.reset();
                        // getAll is copied so the stored values before the tap can be compared
                        // with those after it.
                        Map<String, ?> stored = new HashMap<>(App.getPrefs().getAll());
                        pref.performClick();
                        idle();
                        assertNull(screen[i], ShadowDialog.getLatestDialog());
                        assertEquals(screen[i], stored, App.getPrefs().getAll());
                        // The change listener returns false, so a new value is rejected even while
                        // the entry is enabled.
                        assertFalse(screen[i], pref.callChangeListener(true));
                    }
                }
            }
            // A gated home tab offers Plus while unpaid and opens its screen once validated.
            SettingsActivity.replaceFragment(settings, new HomeFragment());
            idle();
            // The gated gestures tab opens GesturesFragment only when paid. Unpaid, it shows the
            // same purchase error instead.
            home(settings, "tab_gestures").performClick();
            idle();
            assertEquals(paid, settings.getVisibleFragment() instanceof GesturesFragment);
            if (!paid) assertEquals("The purchase failed (error -1)", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void searchFindsTheScreensOfLockedEntriesOnlyOnceValidated() {
        SettingsActivity settings = openSettings().get();
        settings.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
        idle();
        SearchFragment search = (SearchFragment) settings.getVisibleFragment();
        for (boolean paid : new boolean[] {false, true}) {
            if (paid) app.billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
            // Gestures, typography and the smartspace page.
            for (String query : new String[] {"swipe down", "text style", "temperature"}) {
                // Each query matches entries on a screen that needs Plus, and returns results only
                // after validation.
                search.onQueryTextChange(query);
                assertEquals(query, paid, search.recyclerView.getAdapter().getItemCount() > 0);
            }
        }
    }

    private static PreferenceFragmentCompat fragment(String name) {
        switch (name) {
            case "InterfaceFragment": return new InterfaceFragment();
            case "WidgetFragment": return new WidgetFragment();
            case "Dock": return new Dock();
            case "Drawer": return new Drawer();
            case "AppDrawer": return new AppDrawer();
            // "IconDock" maps to the iconography Dock, which is a different screen from the layout
            // Dock above. Any unknown name falls through to Homescreen.
            case "IconDock": return new projekt.launcher.fragments.theming.iconography.Dock();
            default: return new Homescreen();
        }
    }

    @Test
    public void aStatusChangeRecreatesOpenSettingsWithIt() {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity first = controller.get();
        // The status changes while settings is paused. On resume a new SettingsActivity instance
        // replaces the old one, and it shows the registered title.
        controller.pause();
        app.billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
        controller.resume();
        idle();
        assertNotSame(first, controller.get());
        assertEquals("Plus: registered", home(controller.get(), "get_plus").getTitle().toString());
    }
}
