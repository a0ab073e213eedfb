/*
 * Builds the settings home screen from R.xml.home_preferences and wires up each row. Category rows
 * swap in their sub-screen through SettingsActivity.replaceFragment. The other rows open the
 * home-app chooser, start billing, open the store page or support link, or show a toast.
 * onCreatePreferences must run first, because it fills the backupResetPref and setDefaultPref
 * fields that onResume and updateBackupResetPref use later. Each onResume compares the resolved
 * default home package with this app's package to add or drop the set-default row. The backup row
 * depends on storage permission, and onRequestPermissionsResult rebuilds it when a request with
 * the matching code returns.
 */
package projekt.launcher.fragments;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;

import com.android.launcher3.Utilities;

import java.util.Objects;

import projekt.launcher.App;
import projekt.launcher.ProjektDummyLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.activities.backupreset.BackupResetActivity;
import projekt.launcher.fragments.advanced.DebuggingFragment;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.behaviour.AnimationsFragment;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.GridFragment;
import projekt.launcher.fragments.layout.InterfaceFragment;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.fragments.theming.ColourFragment;
import projekt.launcher.fragments.theming.IconographyFragment;
import projekt.launcher.fragments.theming.TypographyFragment;
import projekt.launcher.utils.WallpaperUtils;

public class HomeFragment extends BasePreferenceFragmentCompat {

    /**
     * Keys of the rows that Utilities.setPreferencePro flags with the Plus check in
     * onCreatePreferences. SearchFragment.PRO_SCREENS lists the matching screens by class to
     * filter search results.
     */
    public static final String[] TAB_KEYS_PRO = {
            "tab_gestures",
            "tab_typography"
    };

    /**
     * Kept as fields because onResume and updateBackupResetPref use them after onCreatePreferences
     * has looked them up. setDefaultPref is removed from and re-added to the "misc" category, so
     * this field is what keeps hold of the row while it is detached.
     */
    public Preference backupResetPref;
    public Preference setDefaultPref;

    @Override
    public void onResume() {
        // Runs on every return to this screen. The row comes back if another home app was picked
        // while the user was away, and goes away once this app is the default.
        super.onResume();
        PreferenceGroup group = (PreferenceCategory) findPreference("misc");
        if ("projekt.launcher".equals(getDefaultHomePackage(getContext()))) {
            group.removePreference(setDefaultPref);
        } else {
            group.addPreference(setDefaultPref);
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The cast assumes SettingsActivity hosts this fragment. The captured activity is passed
        // to every click handler below.
        SettingsActivity activity = (SettingsActivity) getActivity();
        addPreferencesFromResource(R.xml.home_preferences);
        backupResetPref = findPreference("tab_backup_reset");
        Preference debuggingPref = findPreference("tab_debugging");
        Preference animationsPref = findPreference("tab_animations");
        Preference gesturesPref = findPreference("tab_gestures");
        Preference gridPref = findPreference("tab_grid");
        Preference pagesPref = findPreference("tab_pages");
        Preference widgetsPref = findPreference("tab_widgets");
        Preference coloursPref = findPreference("tab_colours");
        Preference iconographyPref = findPreference("tab_iconography");
        Preference typographyPref = findPreference("tab_typography");
        setDefaultPref = findPreference("set_default");
        Preference getPlusPref = findPreference("get_plus");

        debuggingPref.setOnPreferenceClickListener(preference -> openDebuggingFragment(activity, preference));
        animationsPref.setOnPreferenceClickListener(preference -> openAnimationsFragment(activity, preference));
        gesturesPref.setOnPreferenceClickListener(preference -> openGesturesFragment(activity, preference));
        gridPref.setOnPreferenceClickListener(preference -> openGridFragment(activity, preference));
        pagesPref.setOnPreferenceClickListener(preference -> openInterfaceFragment(activity, preference));
        widgetsPref.setOnPreferenceClickListener(preference -> openWidgetFragment(activity, preference));
        coloursPref.setOnPreferenceClickListener(preference -> openColourFragment(activity, preference));
        iconographyPref.setOnPreferenceClickListener(preference -> openIconographyFragment(activity, preference));
        typographyPref.setOnPreferenceClickListener(preference -> openTypographyFragment(activity, preference));

        // Reads backupResetPref, so it must come after the lookup above. It sets the backup row's
        // summary and click action from the current storage permission state.
        updateBackupResetPref();

        final PackageManager pm = activity.getPackageManager();
        // Used both for the application lookup and for the summary. If the package can't be found,
        // the NameNotFoundException skips the summary, the click listener and the visibility rule
        // together.
        final String currentLauncher = getDefaultHomePackage(activity);
        try {
            ApplicationInfo currentLauncherInfo = pm.getApplicationInfo(currentLauncher,
                    PackageManager.GET_META_DATA);
            String currentLauncherLabel = (String) pm.getApplicationLabel(currentLauncherInfo);
            // With no default home chosen, resolving the HOME intent gives the system resolver in
            // the "android" package. In that case a prompt string is shown instead of that
            // package's label.
            setDefaultPref.setSummary(currentLauncher.equals("android") ?
                    getResources().getString(R.string.home_category_set_default_home_summary) :
                    currentLauncherLabel);
            setDefaultPref.setOnPreferenceClickListener(preference -> {
                // Huawei devices open the preferred apps settings screen instead
                if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                    Intent intent = null;
                    // The visibility rule at the end of this block hides the row on Huawei devices
                    // below N, so this branch is only reached from N upward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$PreferredListSettingsActivity"));
                    }
                    startActivity(intent);
                } else {
                    // Temporarily enable the dummy launcher while the home intent is opened
                    ComponentName componentName = new ComponentName(activity, ProjektDummyLauncher.class);
                    // DONT_KILL_APP keeps this process alive while the component state changes.
                    // The state goes back to its manifest default right after startActivity
                    // returns, so the dummy component is enabled only around the launch of the
                    // HOME intent.
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    Intent selector = new Intent(Intent.ACTION_MAIN);
                    selector.addCategory(Intent.CATEGORY_HOME);
                    selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(selector);
                    pm.setComponentEnabledSetting(componentName,
                            PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                }
                // Returning false tells the Preference framework the click was not consumed. Every
                // listener in this file follows the same rule.
                return false;
            });
            setDefaultPref.setVisible(!Build.MANUFACTURER.equalsIgnoreCase("huawei") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        final String getPlusPrefix = getResources().getString(R.string.home_category_get_plus_prefix);
        final Preference.OnPreferenceClickListener getPlusPrefClickListener;
        // The Plus branch is taken only when Utilities.isProApp() returns exactly this value. The
        // same comparison gates the pro rows below and the search filter in SearchFragment.
        if (Utilities.isProApp() == 57895187) {
            getPlusPref.setTitle(String.format(getPlusPrefix, getResources().getString(R.string.home_category_have_plus)));
            getPlusPref.setSummary(R.string.home_category_have_plus_summary);
            getPlusPrefClickListener = preference -> {
                // A stored order code is shown in a toast. Without one, the app's billing object
                // is asked to query and verify purchases, and a short placeholder toast is shown.
                String purchaseId = App.getPreferences().getString("pref_order_code", null);
                String msg;
                if (purchaseId != null) {
                    msg = String.format(getResources().getString(R.string.iap_order_id), purchaseId);
                } else {
                    ((App) getActivity().getApplication()).billing.queryAndVerifyPurchases();
                    msg = ":)";
                }
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                return false;
            };
        } else {
            getPlusPref.setTitle(String.format(getPlusPrefix, getResources().getString(R.string.home_category_get_plus_unregistered)));
            getPlusPref.setSummary(R.string.home_category_get_plus_summary);
            // Without Plus, a tap starts the billing flow through onPlusClick.
            getPlusPrefClickListener = preference -> onPlusClick(activity, preference);
        }
        getPlusPref.setOnPreferenceClickListener(getPlusPrefClickListener);

        // Each key is looked up again here and flagged with the same Plus result as above.
        for (String pref : TAB_KEYS_PRO) {
            Utilities.setPreferencePro(activity, findPreference(pref), Utilities.isProApp() == 57895187);
        }
        findPreference("rate_app").setOnPreferenceClickListener(preference -> {
            // The market: scheme is handled by an installed store app. The id passed is this app's
            // own package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"
                    + "?id=" + getContext().getPackageName())));
            return false;
        });
        findPreference("contact_support").setOnPreferenceClickListener(preference -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.contact_support_url))));
            return false;
        });
        // Read once, when the screen is created. A null result means no installer is recorded, and
        // the about row's toast then uses the sideloaded text instead of naming the installer.
        final String installer = pm.getInstallerPackageName(Objects.requireNonNull(getContext()).getPackageName());
        Preference aboutPref = findPreference("about_launcher");
        aboutPref.setSummary("eighteen");
        aboutPref.setOnPreferenceClickListener(preference -> {
            Toast.makeText(activity,
                    (installer == null)
                            ? getResources().getString(R.string.sideloaded)
                            : String.format(getResources().getString(R.string.installed_by),
                            installer)
                    , Toast.LENGTH_SHORT).show();
            return false;
        });
    }

    // Click Listener
    public static boolean openTypographyFragment(SettingsActivity activity, Preference preference) {
        // Each open* helper builds a fresh sub-screen and lets SettingsActivity.replaceFragment
        // swap it in. Its signature matches a click listener, so the lambdas in
        // onCreatePreferences can forward to it.
        SettingsActivity.replaceFragment(activity, new TypographyFragment());
        return false;
    }

    public static boolean onPlusClick(SettingsActivity activity, Preference pref) {
        // Static like the openers, so the activity is passed in explicitly and handed on to
        // Utilities.runPlusBilling.
        Utilities.runPlusBilling(activity);
        return false;
    }

    public static boolean openDebuggingFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new DebuggingFragment());
        return false;
    }

    public static boolean openAnimationsFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new AnimationsFragment());
        return false;
    }

    public static boolean openGesturesFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new GesturesFragment());
        return false;
    }

    public static boolean openGridFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new GridFragment());
        return false;
    }

    public static boolean openInterfaceFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new InterfaceFragment());
        return false;
    }

    public static boolean openWidgetFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new WidgetFragment());
        return false;
    }

    public static boolean openColourFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new ColourFragment());
        return false;
    }

    public static boolean openIconographyFragment(SettingsActivity activity, Preference preference) {
        SettingsActivity.replaceFragment(activity, new IconographyFragment());
        return false;
    }

    // Helpers
    public final void updateBackupResetPref() {
        // Each call replaces both the summary and the click action. Calling again after a
        // permission change switches the row fully between opening BackupResetActivity and asking
        // for storage access.
        final Preference.OnPreferenceClickListener prefClickListener;
        if (WallpaperUtils.hasStoragePermission()) {
            backupResetPref.setSummary(R.string.home_category_backup_reset_subcategory_backup_reset_summary);
            prefClickListener = preference -> {
                startActivity(new Intent(getActivity(), BackupResetActivity.class));
                return false;
            };
        } else {
            backupResetPref.setSummary(R.string.home_category_backup_reset_subcategory_backup_reset_summary_permission_needed);
            prefClickListener = preference -> {
                ((SettingsActivity) getActivity()).
                        requestPermissionsCompat(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 15723);
                return false;
            };
        }
        backupResetPref.setOnPreferenceClickListener(prefClickListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result for this code rebuilds the row, granted or not. hasStoragePermission then
        // picks the branch, so grantResults is never read.
        if (requestCode == 15723) {
            updateBackupResetPref();
        }
    }

    public final String getDefaultHomePackage(Context context) {
        // Resolves the HOME intent the way a home press would. MATCH_DEFAULT_ONLY limits it to
        // activities in the default category, and the package of the chosen activity, or of the
        // resolver, is returned.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(
                intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.activityInfo.packageName;
    }
}
