/*
 * Decides which launcher apps are shown, using two string sets kept in shared preferences: hidden
 * components and hidden dashboards. The setters copy a stored set, change the copy, write it back
 * and then reload the launcher model for every user profile, so the filter is asked again.
 * shouldShowApp reads both sets fresh on each call and also hides this launcher's own package.
 */
package projekt.launcher.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserHandle;

import com.android.launcher3.AppFilter;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.compat.UserManagerCompat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;

/**
 * SharedPreferences features:
 *
 * all_apps_hide          => (set) list of hidden app/activity
 * all_dashboards_hide    => (set) list of apps with dashboards hidden
 */

public class CustomAppFilter extends AppFilter {
    /**
     * One static preferences instance, taken from App when the class is first loaded, is shared by
     * every method here.
     */
    public static final SharedPreferences prefs = App.getPrefs();

    public CustomAppFilter(Context context) {
        super();
    }

    public static void reloadLauncherModel(Context context) {
        LauncherAppState appState = LauncherAppState.getInstance(context, false);
        LauncherModel model = appState.mModel;

        UserManagerCompat userManager = UserManagerCompat.getInstance(context);
        // Reloading per profile makes apps in each user profile go through the filter again, not
        // just the current user's.
        for (UserHandle user : userManager.getUserProfiles()) {
            model.onPackagesReload(user);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public static void setDashboardHidden(Context context, String packageName, boolean hidden) {
        // Copied into a new HashSet because the set returned by getStringSet must not be modified
        // in place.
        Set<String> list = new HashSet<>(prefs.getStringSet("all_dashboards_hide", Collections.emptySet()));

        // Adding an existing name or removing an absent one leaves the set unchanged.
        if (hidden) {
            if (!list.contains(packageName))
                list.add(packageName);
        } else {
            if (list.contains(packageName))
                list.remove(packageName);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("all_dashboards_hide").apply();
        editor.putStringSet("all_dashboards_hide", list).apply();

        reloadLauncherModel(context);
    }

    /**
     * Returns a fresh, modifiable copy, which is empty when the key has never been written.
     */
    public static Set<String> getHiddenApps() {
        return new HashSet<>(prefs.getStringSet("all_apps_hide", Collections.emptySet()));
    }

    public static void setAppHidden(Context context, String packageName, boolean hidden) {
        Set<String> list = getHiddenApps();

        try {
            if (hidden) {
                list.add(packageName);
            } else {
                list.remove(packageName);
            }
        } catch (UnsupportedOperationException e) {
            // Do nothing
        }

        saveHiddenApps(list);
        reloadLauncherModel(context);
    }

    /**
     * Replaces the whole stored set, so callers must pass the complete set rather than only the
     * changed names.
     */
    public static void saveHiddenApps(Set<String> list) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("all_apps_hide").apply();
        editor.putStringSet("all_apps_hide", list).apply();
    }

    /**
     * Entries match only as exact flattened component strings, such as
     * "com.example/com.example.Main".
     */
    @Override
    public boolean shouldShowApp(ComponentName app) {
        // Hide if app/activity is blacklisted
        if (getHiddenApps().contains(app.flattenToString()))
            return false;

        // Hide if app dashboards are disabled
        Set<String> list = new HashSet<>(prefs.getStringSet("all_dashboards_hide", Collections.emptySet()));
        if (list.contains(app.flattenToString()))
            return false;

        // Hide the Launcher's own app/activity
        if (app.getPackageName().equals("projekt.launcher"))
            return false;

        // Reached only when none of the three checks above matched.
        return true;
    }
}
