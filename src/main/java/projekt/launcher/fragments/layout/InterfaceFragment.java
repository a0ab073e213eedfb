/*
 * Builds the interface settings screen. It wires entries that open sub-pages, the dashboard list,
 * the lock-screen action and a biometric lock switch. Changing the biometric switch or opening the
 * biometrics page goes through authenticate, which runs the given action only after a successful
 * biometric prompt. updateBiometricPreferences sets the switch's summary and its enabled and
 * checked state from hardware, permission and enrollment checks. It then adds or removes the
 * biometrics page and timeout preferences to match. It runs once at setup and again whenever the
 * switch listener finds that authentication is impossible. Changing the timeout clears App's
 * unlocked apps and cancels its lock timers.
 */
package projekt.launcher.fragments.layout;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import com.android.launcher3.Utilities;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.biometrics.BiometricCallback;
import projekt.launcher.biometrics.BiometricManager;
import projekt.launcher.biometrics.BiometricUtils;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.pages.BiometricsFragment;
import projekt.launcher.fragments.layout.pages.Desktop;
import projekt.launcher.fragments.layout.pages.Dock;
import projekt.launcher.fragments.layout.pages.Drawer;
import projekt.launcher.fragments.layout.pages.HiddenAppsFragment;

public class InterfaceFragment extends BasePreferenceFragmentCompat {

    /**
     * Each key here is looked up and passed to Utilities.setPreferencePro in the loop near the end
     * of onCreatePreferences.
     */
    public static final String[] lockedPreferenceKeys = {
            "fingerprint_lock",
            "pref_hidden_dashboards"
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        final SettingsActivity activity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.interface_preferences);

        final PreferenceCategory launcherCategory = (PreferenceCategory) findPreference("pages_subsection_launcher");
        final PreferenceCategory biometricsCategory = (PreferenceCategory) findPreference("pages_subsection_biometrics");

        // The add-icon-to-home entry is removed entirely on releases before Oreo, not just
        // disabled.
        if (!Utilities.ATLEAST_OREO) {
            launcherCategory.removePreference(findPreference("pref_add_icon_to_home"));
        }

        // Each entry opens a sub-page through one of the static open helpers below, all of which
        // use the activity captured at the top.
        findPreference("desktop_fragment").setOnPreferenceClickListener(preference -> openDesktopPage(activity, preference));
        findPreference("drawer_fragment").setOnPreferenceClickListener(preference -> openDrawerPage(activity, preference));
        findPreference("dock_fragment").setOnPreferenceClickListener(preference -> openDockPage(activity, preference));
        findPreference("hidden_apps_fragment").setOnPreferenceClickListener(preference -> openHiddenAppsPage(activity, preference));
        findPreference("pages_overview_customization").setOnPreferenceClickListener(preference -> openOverviewPage(activity, preference));

        ListPreference listPreference = (ListPreference) findPreference("pref_hidden_dashboards");
        // The new value goes to Utilities.updateDashboard before it is stored; returning true then
        // lets the list save it.
        listPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            Utilities.updateDashboard(getContext(), (String) newValue);
            return true;
        });

        // This entry is hidden unconditionally, so it stays in the resource but never shows.
        findPreference("pages_promise_app").setVisible(false);

        // canAuthenticate is read once here; the listeners below call
        // BiometricUtils.canAuthenticate again on every change, since enrollment can change while
        // the page is open.
        boolean canAuthenticate = BiometricUtils.canAuthenticate(getContext());
        Preference biometricsFragment, biometricsTimeout;
        biometricsFragment = findPreference("fingerprint_lock_fragment");
        biometricsTimeout = findPreference("fingerprint_lock_timeout");
        SwitchPreference switchPreference = (SwitchPreference) findPreference("fingerprint_lock");
        // This only sets the starting state; updateBiometricPreferences, called below, may change
        // the enabled state again.
        switchPreference.setEnabled(canAuthenticate);
        switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
            // If enrollment or hardware state has changed since the page opened, the whole
            // biometric section is recomputed and the toggle is refused.
            if (!BiometricUtils.canAuthenticate(getContext())) {
                updateBiometricPreferences(switchPreference, biometricsFragment, biometricsTimeout, biometricsCategory);
                return false;
            }
            // The change is applied only inside the success callback; a failed or cancelled prompt
            // leaves the switch and category untouched.
            authenticate(() -> {
                boolean state = (boolean) newValue;
                if (state) {
                    biometricsCategory.addPreference(biometricsFragment);
                    biometricsCategory.addPreference(biometricsTimeout);
                } else {
                    biometricsCategory.removePreference(biometricsFragment);
                    biometricsCategory.removePreference(biometricsTimeout);
                }
                // setChecked on a SwitchPreference persists the new state, which is how the value
                // gets stored after authentication.
                switchPreference.setChecked(state);
            });
            // Returning false stops the framework from saving newValue right away, because saving
            // is deferred to the authenticated setChecked above.
            return false;
        });
        // Any change to the timeout drops every current unlock so that the new duration applies
        // from scratch.
        biometricsTimeout.setOnPreferenceChangeListener(InterfaceFragment::clearTimers);

        // This must run after the switch listener is set, because in the no-enrollment case it
        // captures that listener and wraps it.
        updateBiometricPreferences(switchPreference, biometricsFragment, biometricsTimeout, biometricsCategory);

        biometricsFragment.setOnPreferenceClickListener(preference -> {
            // Returning false here ends the click without prompting when authentication is not
            // currently possible.
            if (!BiometricUtils.canAuthenticate(getContext())) return false;
            // The biometrics page opens only after a successful prompt.
            authenticate(() -> SettingsActivity.replaceFragment(activity, new BiometricsFragment()));
            return false;
        });

        for (String key : lockedPreferenceKeys) {
            Preference preference = findPreference(key);
            // The flag passed for each locked key comes from comparing Utilities.isProApp() with a
            // fixed value.
            Utilities.setPreferencePro(getActivity(), preference, Utilities.isProApp() == 57895187);
        }

        // Lock screen action; the available modes differ before Android P
        ListPreference lockAction = (ListPreference) findPreference("pref_lock_screen_mode");
        // Entries and values are switched together so that the labels and stored values stay
        // paired for the running release.
        lockAction.setEntries(Utilities.ATLEAST_P ? R.array.screen_lock_entries : R.array.screen_lock_entries_pre_p);
        lockAction.setEntryValues(Utilities.ATLEAST_P ? R.array.screen_lock_values : R.array.screen_lock_values_pre_p);
        lockAction.setOnPreferenceChangeListener((preference, newValue) -> {
            // Only the accessibility and device-admin modes start an extra step. Any other value
            // is just stored, and true is returned for every value.
            switch ((String) newValue) {
                case "screen_lock_accessibility":
                    GesturesFragment.openAccessibilitySettings(getContext());
                    break;
                case "screen_lock_device_admin":
                    GesturesFragment.requestDeviceAdmin(getContext());
                    break;
            }
            return true;
        });
        // The lock mode stays selectable only when getEntries() returns more than one item; with a
        // single item a fixed summary string is set instead.
        boolean hasChoice = lockAction.getEntries().length > 1;
        lockAction.setEnabled(hasChoice);
        if (!hasChoice)
            lockAction.setSummary(R.string.pages_lock_mode_device_admin_default_forced);
    }

    /**
     * This is a change listener for the timeout preference. It empties App.unlockedApps, cancels
     * each non-null timer in App.lockTimers, then empties that list. It always returns true, so
     * the new timeout is stored.
     */
    public static boolean clearTimers(
            final Preference preference,
            final Object newValue
    ) {
        App.unlockedApps.clear();
        for (final CountDownTimer timer : App.lockTimers)
            if (timer != null) timer.cancel();
        App.lockTimers.clear();
        return true;
    }

    /**
     * The open helpers all replace the current fragment through SettingsActivity.replaceFragment
     * and return false. The preference argument is unused, and its only role is to fit the
     * click-listener shape.
     */
    public static boolean openDrawerPage(
            final SettingsActivity activity,
            final Preference preference
    ) {
        SettingsActivity
                .replaceFragment(activity, new Drawer());
        return false;
    }

    public static boolean openDesktopPage(
            final SettingsActivity activity,
            final Preference preference
    ) {
        SettingsActivity
                .replaceFragment(activity, new Desktop());
        return false;
    }

    public static boolean openDockPage(
            final SettingsActivity activity,
            final Preference preference
    ) {
        SettingsActivity.replaceFragment(activity, new Dock());
        return false;
    }

    public static boolean openOverviewPage(
            final SettingsActivity activity,
            final Preference preference
    ) {
        SettingsActivity.replaceFragment(activity, new OverviewCustomizationFragment());
        return false;
    }

    public static boolean openHiddenAppsPage(
            final SettingsActivity activity,
            final Preference preference
    ) {
        SettingsActivity.replaceFragment(activity, new HiddenAppsFragment());
        return false;
    }

    /**
     * Only a successful authentication runs the runnable. Failure, cancellation and help do
     * nothing, and among errors only codes 7 and 9 (BIOMETRIC_ERROR_LOCKOUT and
     * BIOMETRIC_ERROR_LOCKOUT_PERMANENT) show a warning toast.
     */
    public final void authenticate(final Runnable runnable) {
        // The prompt's title, subtitle and cancel text all come from string resources, and the
        // prompt is built anew on each call.
        new BiometricManager.BiometricBuilder(getContext())
                .setTitle(getResources().getString(R.string.biometric_title_settings))
                .setSubtitle(getResources().getString(R.string.biometric_title_settings_subtitle))
                .setNegativeButtonText(getResources().getString(R.string.biometric_title_app_cancel))
                .build()
                .authenticate(new BiometricCallback() {
                    // The callbacks for unsupported SDK, unsupported or unavailable hardware,
                    // missing permission and internal errors are empty too. In those cases the
                    // runnable never runs and nothing is shown.
                    @Override
                    public void onSdkVersionNotSupported() {
                    }

                    @Override
                    public void onBiometricAuthenticationNotSupported() {
                    }

                    @Override
                    public void onBiometricAuthenticationNotAvailable() {
                    }

                    @Override
                    public void onBiometricAuthenticationPermissionNotGranted() {
                    }

                    @Override
                    public void onBiometricAuthenticationInternalError(String error) {
                    }

                    @Override
                    public void onAuthenticationFailed() {
                    }

                    @Override
                    public void onAuthenticationCancelled() {
                    }

                    @Override
                    public void onAuthenticationSuccessful() {
                        runnable.run();
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        switch (errorCode) {
                            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT:
                            case BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT_PERMANENT:
                                Toast.makeText(getContext(), R.string.pref_biometrics_warning, Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                });
    }

    /**
     * The method first removes the two dependent preferences. It then picks one of four states: no
     * hardware, no permission, hardware with nothing enrolled, or ready. Finally it adds the
     * dependents back or keeps them removed based on the switch's final state. With nothing
     * enrolled, it wraps the switch's current listener so that the next toggle can send the user
     * to enrollment.
     */
    public final void updateBiometricPreferences(
            SwitchPreference switchPreference,
            Preference biometricsFragment,
            Preference biometricsTimeout,
            PreferenceCategory biometricsCategory) {

        // Clearing both first means the final add or remove below starts from a known state,
        // whatever this call's earlier state was.
        biometricsCategory.removePreference(biometricsFragment);
        biometricsCategory.removePreference(biometricsTimeout);

        if (BiometricUtils.isHardwareSupported(getContext())) {
            if (BiometricUtils.isPermissionGranted(getContext())) {
                // In this branch the switch stays enabled but unchecked, so the final step hides
                // the dependents until something is enrolled.
                if (!BiometricUtils.hasEnrolledBiometrics(getContext())) {
                    switchPreference.setSummary(getResources().getString(R.string.biometric_none_enrolled));
                    switchPreference.setEnabled(true);
                    switchPreference.setChecked(false);
                    // The listener saved here is whichever one is attached when this runs; during
                    // setup that is the authenticating listener from onCreatePreferences.
                    final Preference.OnPreferenceChangeListener authenticatingListener =
                            switchPreference.getOnPreferenceChangeListener();
                    // This temporary listener handles only the next toggle after enrollment. At
                    // that point it applies the change directly and returns true, without
                    // prompting.
                    switchPreference.setOnPreferenceChangeListener((preference, newValue) -> {
                        if (BiometricUtils.hasEnrolledBiometrics(getContext())) {
                            switchPreference.setSummary(getResources().getString(R.string.pref_biometrics_summary));
                            // The switch's first listener takes over again: it applies a change
                            // only after authentication; if authentication is no longer possible
                            // it re-runs this whole check and rejects the change.
                            switchPreference.setOnPreferenceChangeListener(authenticatingListener);
                            boolean val = (boolean) newValue;
                            if (val) {
                                biometricsCategory.addPreference(biometricsFragment);
                                biometricsCategory.addPreference(biometricsTimeout);
                            } else {
                                biometricsCategory.removePreference(biometricsFragment);
                                biometricsCategory.removePreference(biometricsTimeout);
                            }
                            return true;
                        } else {
                            final Intent enrollIntent;
                            // On Android P and later the fingerprint enrollment screen is opened;
                            // earlier releases fall back to the general security settings.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                enrollIntent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
                            } else {
                                enrollIntent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                            }
                            startActivity(enrollIntent);
                            Toast.makeText(getContext(), R.string.biometric_none_enroll, Toast.LENGTH_LONG).show();
                            // The switch is forced off and false is returned, so nothing is stored
                            // while no biometric is enrolled.
                            switchPreference.setChecked(false);
                            return false;
                        }
                    });
                } else {
                    switchPreference.setSummary(getResources().getString(R.string.pref_biometrics_summary));
                }
            } else {
                // Without permission the switch is shown unchecked and disabled, and the final
                // step then removes the dependents.
                switchPreference.setSummary(getResources().getString(R.string.biometric_no_permission));
                switchPreference.setChecked(false);
                switchPreference.setEnabled(false);
            }
        } else {
            // Without supported hardware the result is the same disabled, unchecked switch, but
            // with the not-supported summary.
            switchPreference.setSummary(getResources().getString(R.string.biometric_not_supported));
            switchPreference.setChecked(false);
            switchPreference.setEnabled(false);
        }

        // Both isEnabled() and isChecked() must hold for the two dependent preferences to be added
        // back; otherwise they are removed.
        if (switchPreference.isEnabled() && switchPreference.isChecked()) {
            biometricsCategory.addPreference(biometricsFragment);
            biometricsCategory.addPreference(biometricsTimeout);
        } else {
            biometricsCategory.removePreference(biometricsFragment);
            biometricsCategory.removePreference(biometricsTimeout);
        }
    }
}
