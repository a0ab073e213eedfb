/*
 * Launches an app picked from search results, or opens a market search, then closes itself at
 * once. With no intent data, a non-empty "query" extra opens a market search. With data, the URI
 * is resolved to a component key and the app is started, directly in the current user or through
 * LauncherAppsCompat for another profile. The launch is then logged through a
 * LogContainerProvider. Any exception during that path shows an activity-not-found toast.
 */
package projekt.launcher.activities.google;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageManagerHelper;

import projekt.launcher.R;
import projekt.launcher.providers.google.search.AppSearchProvider;
import projekt.launcher.providers.google.search.LogContainerProvider;
import projekt.launcher.utils.AppItemInfoWithIcon;

/**
 * Trampoline that launches an app picked from search results, or opens a market search for a query.
 */
public class AppLaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        mDeviceProfile = LauncherAppState.getInstance(this, false).mInvariantDeviceProfile.getDeviceProfile(this);

        Uri uri = getIntent().getData();
        if (uri == null) {
            String query = getIntent().getStringExtra("query");
            // A missing or empty query launches nothing; the activity still finishes below.
            if (!TextUtils.isEmpty(query)) {
                startActivity(PackageManagerHelper.getMarketSearchIntent(this, query));
            }
        } else {
            try {
                ComponentKey key = AppSearchProvider.getComponentKey(uri, this);
                AppItemInfoWithIcon app = new AppItemInfoWithIcon(key);

                // In safe mode only system apps may be started this way.
                if (getPackageManager().isSafeMode() && !Utilities.isSystemApp(this, app.intent)) {
                    Toast.makeText(this, R.string.safemode_shortcut_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (key.user.equals(android.os.Process.myUserHandle())) {
                        startActivity(app.intent);
                    } else {
                        LauncherAppsCompat.getInstance(this).startActivityForProfile(
                                key.componentName, key.user, getIntent().getSourceBounds(), null);
                    }

                    // A throwaway view that carries the launched app as its tag, so the log
                    // provider can read the item from it.
                    View v = new View(this);
                    v.setTag(app);

                    // A missing rank is logged as -1. A non-numeric rank throws
                    // NumberFormatException, which the catch below reports with the
                    // activity-not-found toast even though the app was already started.
                    String rank = uri.getQueryParameter("predictionRank");
                    LogContainerProvider logProvider = new LogContainerProvider(this,
                            TextUtils.isEmpty(rank) ? -1 : Integer.parseInt(rank));
                    logProvider.addView(v);
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            }
        }

        // Reached on every path, so this trampoline never stays on screen.
        finish();
    }

}
