/*
 * Fills the process-wide statics when the process starts: both weak references end up as one
 * object pointing at this application, and the default preferences are cached so all three static
 * getters return the same instance, or null before onCreate has run. The payment manager is built
 * last, after the framework's own setup. Other classes read and write the shared unlock set, lock
 * timers and payment status directly, and add listeners to the key-validated list, which this
 * class only hands out.
 */
package projekt.launcher;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.CountDownTimer;

import androidx.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import projekt.launcher.payments.PaymentManager;
import projekt.launcher.payments.PaymentService;

/**
 * The application. It makes the app's preferences ready before any launcher code reads them, and
 * holds the state that the launcher, the settings and the payment service share.
 */
public class App extends Application {

    /** The running application; settings and gestures read it without a context. */
    public static WeakReference<App> instance = new WeakReference<>(null);
    /** The same application, as the gestures screen reads it. */
    public static WeakReference<App> appState = new WeakReference<>(null);
    /** -1 until the payment status is known, then one of PaymentConstants.PAYMENT_STATUS. */
    public static int paymentStatus = -1;
    /** Apps unlocked by the biometric lock, until their timer runs out. */
    public static final Set<String> unlockedApps = new HashSet<>();
    /** The timers that lock the unlocked apps again. */
    public static final List<CountDownTimer> lockTimers = new ArrayList<>();

    /**
     * Null until onCreate assigns it; this class never reassigns it afterwards.
     */
    private static SharedPreferences preferences;

    /** The app's own accessibility service while it runs, used to lock the screen. */
    public AccessibilityService accessibilityService;
    /** The purchase of the paid version: buying, and verifying what the store says is owned. */
    public PaymentManager billing;

    /**
     * Handed out as is by getKeyValidatedCallbacks, so callers add to it and walk it directly.
     */
    private final List<OnKeyValidatedCallback> keyValidatedCallbacks = new ArrayList<>();
    /**
     * Set through setPaymentService; this class keeps it but does not read it.
     */
    private PaymentService paymentService;

    @Override
    public void onCreate() {
        instance = new WeakReference<>(this);
        appState = instance;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate();
        billing = new PaymentManager(this);
    }

    /** The app's default preferences, where the settings screens store every key. */
    public static SharedPreferences getPrefs() {
        return preferences;
    }

    /**
     * Same cached object as getPrefs; the three getters differ only by name.
     */
    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static SharedPreferences getLauncherPreferences() {
        return preferences;
    }

    public void setPaymentService(PaymentService paymentService) {
        this.paymentService = paymentService;
    }

    /** Told once the payment service knows the payment status. */
    public List<OnKeyValidatedCallback> getKeyValidatedCallbacks() {
        return keyValidatedCallbacks;
    }

    public interface OnKeyValidatedCallback {
        void onKeyValidated();
    }
}
