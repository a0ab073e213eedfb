/*
 * Lets the user choose an action for each of eight gestures and, when the action is custom_app,
 * pick which app it opens. A change on any gesture list calls startCustomAppLoad, which stores
 * that gesture's package key in the static pendingPreferenceKey. It then shows a progress dialog
 * the user cannot cancel and posts BackgroundedDoubleTapGesture to the launcher worker thread.
 * That task builds the app chooser from launcherItems, hands it to the UI thread and dismisses the
 * progress dialog. Tapping an app writes its package name under pendingPreferenceKey. Static
 * helpers open accessibility settings and request device admin rights through the nested receiver.
 */
package projekt.launcher.fragments.behaviour;

import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LooperExecutor;

import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.utils.AllAppsDialogAdapter;

public class GesturesFragment extends BasePreferenceFragmentCompat {
    /**
     * Captured at construction; onCreatePreferences takes getContext() again if this is still
     * null.
     */
    public Context context = getContext();
    /**
     * Created in startCustomAppLoad and dismissed by the worker task once the chooser has been
     * posted to the UI thread.
     */
    public ProgressDialog progressDialog;
    /**
     * Static, so every instance shares one pending key. A second custom_app choice made before a
     * pick overwrites it, and the pick is then saved under the later key.
     */
    public static String pendingPreferenceKey;
    /**
     * Filled in onCreatePreferences and passed to the chooser adapter, so it must be set before
     * any chooser opens.
     */
    public List<LauncherActivityInfo> launcherItems;
    public SharedPreferences preferences =
        App.getPrefs();

    /**
     * Named as the admin component in requestDeviceAdmin. The text it returns is shown when the
     * user asks to turn admin off, with the app name filled into the description string.
     */
    public static class DeviceAdminHandler extends DeviceAdminReceiver {
        @Override
        public CharSequence onDisableRequested(Context context, Intent intent) {
            return String.format(context.getString(R.string.device_admin_request_desc),
                    context.getString(R.string.app_name));
        }
    }

    /**
     * Runs on the worker thread from BackgroundedDoubleTapGesture. It builds the adapter from the
     * context field and launcherItems, so both must be set by then.
     */
    public final void showAppChooser() {
        final AllAppsDialogAdapter allAppsDialogAdapter = new AllAppsDialogAdapter(context, launcherItems, pendingPreferenceKey);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            LauncherActivityInfo item = allAppsDialogAdapter.apps.get(which);
            // A null entry at the tapped position stores null as the package under the pending
            // key.
            String packageName = (item != null) ? item.getApplicationInfo().packageName : null;

            // Reads pendingPreferenceKey when the row is tapped, not when the dialog was built.
            preferences.edit().putString(pendingPreferenceKey, packageName).apply();
        };
        // Set the adapter and its click listener on the dialog
        builder.setAdapter(allAppsDialogAdapter, listener);
        // Built on the worker thread that runs this; a dialog is shown on the UI thread.
        getActivity().runOnUiThread(() -> builder.create().show());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added so that any Context, not only an activity, can start the
     * settings screen.
     */
    public static void openAccessibilitySettings(Context context) {
        // Only open the settings while the accessibility service is not running
        if (App.appState.get().accessibilityService == null)
            context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens the system add-admin screen for DeviceAdminHandler only when it is not already active,
     * with the same formatted explanation the receiver returns. If admin is already active,
     * nothing happens.
     */
    public static void requestDeviceAdmin(Context context) {
        // Check if we have device admin access
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminComponent = new ComponentName(context, DeviceAdminHandler.class);
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(context, DeviceAdminHandler.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, String.format(context.getString(R.string.device_admin_request_desc),
                    context.getString(R.string.app_name)));
            context.startActivity(intent);
        }
    }

    /**
     * Opens the chooser first and closes the progress dialog after, so the loading dialog stays up
     * until the chooser has been posted to the UI thread.
     */
    private class BackgroundedDoubleTapGesture implements Runnable {
        BackgroundedDoubleTapGesture() {
        }

        public void run() {
            showAppChooserFor(GesturesFragment.this);
            getProgressDialog(GesturesFragment.this)
                .dismiss();
        }
    }

    /**
     * Static accessors through which the inner task reaches this fragment's progress dialog and
     * chooser.
     */
    public static ProgressDialog getProgressDialog(GesturesFragment gesturesFragment) {
        return gesturesFragment.progressDialog;
    }

    public static void showAppChooserFor(GesturesFragment gesturesFragment) {
        gesturesFragment.showAppChooser();
    }

    // Check if we're dealing with a custom app, and show chooser if so
    public final void startCustomAppLoad(String key, String value) {
        // Only custom_app opens the chooser, and any other value does nothing here. The new value
        // is saved either way, because every listener returns true.
        switch (value) {
            case "custom_app":
                pendingPreferenceKey = key;
                // Made not cancelable, so the user waits until the worker task dismisses it.
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getResources().getString(R.string.backgrounded_dialog_loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Each call wraps the launcher model's worker looper in a new LooperExecutor, so
                // the task runs off the UI thread.
                new LooperExecutor(LauncherModel.sWorkerThread.getLooper()).execute(new BackgroundedDoubleTapGesture());
                break;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.gestures_preferences);

        if (context == null) {
            context = getContext();
        }
        // The chooser lists these items, read once each time onCreatePreferences runs.
        launcherItems = Utilities.getLauncherItems(getContext());

        // Each of the eight lists maps to its own package key. For example, choosing custom_app on
        // pref_swipe_up_action stores the picked app under pref_swipe_up_package. Every key must
        // exist in gestures_preferences, since each result is used without a null check.
        ListPreference doubleTapToSleep = (ListPreference) findPreference("pref_double_tap_action");
        ListPreference doubleTapToSleepTwoFinger = (ListPreference) findPreference("pref_two_finger_double_tap_action");
        ListPreference swipeUpToOpen = (ListPreference) findPreference("pref_swipe_up_action");
        ListPreference swipeUpToOpenTwoFinger = (ListPreference) findPreference("pref_two_finger_swipe_up_action");
        ListPreference swipeDownToOpen = (ListPreference) findPreference("pref_swipe_down_action");
        ListPreference swipeDownToOpenTwoFinger = (ListPreference) findPreference("pref_two_finger_swipe_down_action");
        ListPreference homeDown = (ListPreference) findPreference("pref_home_down_action");
        ListPreference backDown = (ListPreference) findPreference("pref_back_down_action");

        // Returning true lets the list save the new action at once, whether or not an app is
        // picked afterwards.
        doubleTapToSleep.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_double_tap_package", (String) newValue);
            return true;
        });
        doubleTapToSleepTwoFinger.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_two_finger_double_tap_package", (String) newValue);
            return true;
        });
        swipeUpToOpen.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_swipe_up_package", (String) newValue);
            return true;
        });
        swipeUpToOpenTwoFinger.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_two_finger_swipe_up_package", (String) newValue);
            return true;
        });
        swipeDownToOpen.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_swipe_down_package", (String) newValue);
            return true;
        });
        swipeDownToOpenTwoFinger.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_two_finger_swipe_down_package", (String) newValue);
            return true;
        });
        homeDown.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_home_down_package", (String) newValue);
            return true;
        });
        backDown.setOnPreferenceChangeListener((preference, newValue) -> {
            startCustomAppLoad("pref_back_down_package", (String) newValue);
            return true;
        });
    }
}
