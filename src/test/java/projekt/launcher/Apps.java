/*
 * Registers fake launchable apps with Robolectric's package manager and LauncherApps for the
 * current user. Each label gets its own package, one main activity, the system default icon and a
 * LauncherActivityInfo, so launcher code that lists activities finds them.
 */
package projekt.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Test host: installs launchable apps, as a device has them, for the screens that list apps. */
public final class Apps {

    /**
     * Each label names its app: "Clock" becomes package org.example.clock with activity
     * org.example.clock.Main. Labels are lowercased only for the package name; the shown label
     * keeps its case.
     */
    public static void install(Context context, String... labels) {
        LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (String label : labels) {
            String packageName = "org.example." + label.toLowerCase();
            ApplicationInfo app = new ApplicationInfo();
            app.packageName = packageName;
            app.nonLocalizedLabel = label;
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = packageName + ".Main";
            activity.nonLocalizedLabel = label;
            activity.applicationInfo = app;
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.applicationInfo = app;
            info.activities = new ActivityInfo[] {activity};
            // Installing the package first makes the package manager know the app before its icon
            // is set.
            shadowOf(context.getPackageManager()).installPackage(info);
            // A device answers each app's icon; these have none of their own: the system's.
            shadowOf(context.getPackageManager()).setApplicationIcon(packageName,
                    context.getPackageManager().getDefaultActivityIcon());
            // The LauncherActivityInfo constructor is not callable from app code, so it is called
            // through reflection. It wraps the activity with incremental-install state (false, 1f,
            // 0) for the running user.
            LauncherActivityInfo launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(
                            activity, new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())));
            // Without this the app would be in the package manager but missing from LauncherApps'
            // activity list.
            shadowOf(launcherApps).addActivity(Process.myUserHandle(), launcherInfo);
        }
    }
}
