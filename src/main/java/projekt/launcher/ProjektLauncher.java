/*
 * Runs the home screen on top of the launcher framework: onCreate links the feed before the
 * framework's own setup, then starts the payment service, hooks the gesture handler to the
 * workspace and opens the intro on first start. Home and back presses that the framework leaves
 * unused go to that gesture handler. Every app launch passes the optional biometric lock, which
 * keeps unlocked components in App.unlockedApps for a timed window. Static flags carry requests to
 * the settings screens.
 */
package projekt.launcher;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import projekt.launcher.activities.IntroActivity;
import projekt.launcher.biometrics.BiometricCallback;
import projekt.launcher.biometrics.BiometricManager;
import projekt.launcher.biometrics.BiometricsRecyclerViewAdapter;
import projekt.launcher.gestures.HomeGestures;
import projekt.launcher.payments.PaymentService;
import projekt.launcher.providers.google.LongClickReceiver;
import projekt.launcher.providers.google.NexusLauncher;

/** The home activity: the launcher framework's Launcher with this app's parts joined to it. */
public class ProjektLauncher extends Launcher {

    /** Asks the settings to recreate themselves when they are next created or resumed. */
    public static boolean recreateSettings;
    /** True from the settings' onCreate until their first onResume. */
    public static boolean settingsCreated;
    /** Asks the settings to load every screen once, so that settings search can index them. */
    public static boolean loadAllFragments;
    public static boolean paymentValidated;
    public static boolean launcherPaymentValidated;
    /** The home screen's gestures and keys, run through GestureUtils. */
    public HomeGestures homeGestures;

    /** The feed overlay and wallpaper-colour hints, joined through the launcher's callbacks. */
    public NexusLauncher nexusLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Its callbacks must be in place before the launcher's onCreate calls them.
        nexusLauncher = new NexusLauncher(this);
        super.onCreate(savedInstanceState);
        LongClickReceiver.setLauncher(this);
        // Set on every creation of the home screen, so the next time the settings open they build
        // each screen once for search indexing.
        loadAllFragments = true;
        // Waits, in the foreground, for the payment status and tells the key-validated callbacks.
        startService(new Intent(this, PaymentService.class));
        // Must exist before onNewIntent and onBackPressed run, since both call it without a null
        // check; touches on the workspace go to the same object.
        homeGestures = new HomeGestures(this);
        getWorkspace().setOnTouchListener(homeGestures);
        // The intro shows on the first start, until it was seen or the settings were reset.
        if (App.getPrefs().getBoolean("pref_first_start", true)) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /** A home intent while the home screen is in front (not stopped) is a press of home on it. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isStarted() && intent.hasCategory(Intent.CATEGORY_HOME)) {
            homeGestures.onHomePressed();
        }
    }

    /** Back closes what the launcher has open; else it never leaves, it runs the back gesture. */
    @Override
    public void onBackPressed() {
        if (!closeOnBack()) {
            homeGestures.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        // Reconnects the feed on every start; the cast assumes the NexusLauncher was built with
        // its own callbacks type.
        super.onStart();
        ((NexusLauncher.NexusLauncherCallbacks) nexusLauncher.callbacks).connectFeed();
    }

    /**
     * The app lock (set on the Interface screen): a locked app starts only once the biometric
     * prompt succeeds, then stays unlocked until a timer of the set timeout locks it again.
     */
    @Override
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        SharedPreferences prefs = App.getPrefs();
        String app = intent.getComponent().flattenToString();
        // Launches at once in three cases: the lock is off, the component is still inside its
        // unlock window, or it is not in the locked set; the lookup key is the flattened
        // component, the same form the lock list stores.
        if (!prefs.getBoolean("fingerprint_lock", false) || App.unlockedApps.contains(app)
                || !prefs.getStringSet(BiometricsRecyclerViewAdapter.LOCKED_APPS_KEY,
                        Collections.emptySet()).contains(app)) {
            return super.startActivitySafely(v, intent, item);
        }
        // Every outcome other than success is ignored, so a cancelled or failed prompt leaves the
        // app closed.
        new BiometricManager.BiometricBuilder(this)
                .setTitle(getString(R.string.biometric_title_settings))
                .setSubtitle(String.valueOf(item.title))
                .setNegativeButtonText(getString(R.string.biometric_title_app_cancel))
                .build()
                .authenticate(new BiometricCallback() {
                    @Override
                    public void onSdkVersionNotSupported() {}

                    @Override
                    public void onBiometricAuthenticationNotSupported() {}

                    @Override
                    public void onBiometricAuthenticationNotAvailable() {}

                    @Override
                    public void onBiometricAuthenticationPermissionNotGranted() {}

                    @Override
                    public void onBiometricAuthenticationInternalError(String error) {}

                    @Override
                    public void onAuthenticationFailed() {}

                    @Override
                    public void onAuthenticationCancelled() {}

                    @Override
                    public void onAuthenticationSuccessful() {
                        App.unlockedApps.add(app);
                        // The timeout preference is a string of milliseconds parsed each time;
                        // "30000" keeps the app unlocked for 30 seconds, while the default "0"
                        // makes the timer finish as soon as it starts, so the next launch prompts
                        // again.
                        long timeout = Long.parseLong(prefs.getString("fingerprint_lock_timeout", "0"));
                        // The countdown interval equals the total, so no ticking work is done and
                        // only onFinish matters; start returns the timer, which is kept in
                        // App.lockTimers.
                        App.lockTimers.add(new CountDownTimer(timeout, timeout) {
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                App.unlockedApps.remove(app);
                            }
                        }.start());
                        // Calls the framework's launch directly, skipping this override, so the
                        // app opens even when a zero timeout has already removed it from the
                        // unlocked set.
                        ProjektLauncher.super.startActivitySafely(v, intent, item);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {}

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {}
                });
        // The launch, if any, happens later from the prompt's callback, so the caller is told
        // nothing was started yet.
        return false;
    }

    /** The pro state changed: the settings screens evaluate it when built, so rebuild them. */
    public void onPaymentStatusChanged() {
        // Only raises the flag; nothing is rebuilt until the settings next see it.
        recreateSettings = true;
    }

    /** Preference keys that settings search skips, as their screens remove them on this device. */
    public List<String> getHiddenPreferenceKeys() {
        List<String> keys = new ArrayList<>();
        // Below Oreo this key is reported as hidden; from Oreo on the list comes back empty.
        if (!Utilities.ATLEAST_OREO) {
            keys.add("pref_add_icon_to_home");
        }
        return keys;
    }
}
