package projekt.launcher;

import android.content.Intent;
import android.os.Bundle;

import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.activities.IntroActivity;
import projekt.launcher.payments.PaymentService;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadAllFragments = true;
        // Waits, in the foreground, for the payment status and tells the key-validated callbacks.
        startService(new Intent(this, PaymentService.class));
        // The intro shows on the first start, until it was seen or the settings were reset.
        if (App.getPrefs().getBoolean("pref_first_start", true)) {
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    /** The pro state changed: the settings screens evaluate it when built, so rebuild them. */
    public void onPaymentStatusChanged() {
        recreateSettings = true;
    }

    /** Preference keys that settings search skips, as their screens remove them on this device. */
    public List<String> getHiddenPreferenceKeys() {
        List<String> keys = new ArrayList<>();
        if (!Utilities.ATLEAST_OREO) {
            keys.add("pref_add_icon_to_home");
        }
        return keys;
    }
}
