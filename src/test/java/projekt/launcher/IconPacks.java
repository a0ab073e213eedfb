/*
 * Installs a sample icon pack into Robolectric's package manager so that launcher code sees it as
 * a separate installed app. `install` builds the application, activity and package records and
 * installs them. It then registers the activity as the answer to the theme intent. Last, it loads
 * the pack's resources from target/iconpack.apk. Tests call it before anything looks up icon
 * packs, and the APK must already be built.
 */
package projekt.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/**
 * Test host: installs the stand-in icon pack (stubs/iconpack, built into target/iconpack.apk) as
 * an app of its own, as a device has an icon pack installed: it answers the theme intent and its
 * resources are those of its APK.
 */
public final class IconPacks {
    public static final String PACKAGE = "org.example.iconpack";

    public static void install(Context context) throws Exception {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = PACKAGE;
        app.nonLocalizedLabel = "Sample Icons";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = PACKAGE;
        activity.name = PACKAGE + ".Icons";
        activity.nonLocalizedLabel = "Sample Icons";
        activity.applicationInfo = app;
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = app;
        info.activities = new ActivityInfo[] {activity};
        // Application and activity records share one ApplicationInfo, so a lookup through either
        // one gives the same package and label.
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(info);
        packageManager.setApplicationIcon(PACKAGE, context.getPackageManager().getDefaultActivityIcon());
        ResolveInfo theme = new ResolveInfo();
        theme.activityInfo = activity;
        // Resolving the theme action now returns this activity, which is how icon-pack lookups
        // find the package.
        packageManager.addResolveInfoForIntent(new Intent("org.adw.launcher.THEMES"), theme);

        // The no-argument constructor and addAssetPath are not public API, so they are reached by
        // reflection. The relative path resolves against the working directory.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class)
                .invoke(assets, new File("target/iconpack.apk").getAbsolutePath());
        Resources resources = context.getResources();
        // The Resources take the host's display metrics and configuration, so drawables from the
        // pack resolve for the same screen as the app's own.
        ShadowPackageManager.resources.put(PACKAGE, new Resources(assets,
                resources.getDisplayMetrics(), resources.getConfiguration()));
    }
}
