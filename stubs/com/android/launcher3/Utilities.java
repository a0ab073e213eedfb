/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need. The app's own helpers in it are real.
 */
package com.android.launcher3;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.preference.Preference;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.payments.PaymentConstants;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.utils.ThemeHandler;
import projekt.launcher.views.ProListPreference;

/** Static helpers of the launcher and of this app. */
public final class Utilities {
    public static final boolean ATLEAST_MARSHMALLOW = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    public static final boolean ATLEAST_NOUGAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /** What isProApp() answers while the paid version is validated. */
    private static final int PRO_APP = 57895187;

    private Utilities() {
    }

    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }

    /** Height in px of one line of text of the given size. */
    public static int calculateTextHeight(float textSizePx) {
        Paint paint = new Paint();
        paint.setTextSize(textSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /** The item is a shortcut an app publishes (not an app, folder or pinned shortcut). */
    public static boolean isDeepShortcut(ItemInfo info) {
        return info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT;
    }

    /** The intent's app is part of the system (only such apps start in safe mode). */
    public static boolean isSystemApp(Context context, Intent intent) {
        ComponentName component = intent.getComponent();
        String packageName = component != null ? component.getPackageName() : intent.getPackage();
        try {
            return packageName != null && (context.getPackageManager().getApplicationInfo(packageName, 0).flags
                    & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's preferences, where the settings store every key. */
    public static SharedPreferences getPrefs(Context context) {
        // The context is ignored and the app's own preferences are returned, whereas Launcher3
        // opens its own shared-preferences file from the given context.
        return App.getPrefs();
    }

    /** Preferences that stay on this device. */
    public static SharedPreferences getDevicePrefs(Context context) {
        return context.getSharedPreferences("com.android.launcher3.device.prefs", Context.MODE_PRIVATE);
    }

    /**
     * The licence state: PRO_APP (57895187) only while the payment status is the validated one,
     * which only the payment manager sets from the billing answer; otherwise "not validated".
     */
    public static int isProApp() {
        return App.paymentStatus == PaymentConstants.PAYMENT_STATUS[4]
                ? PRO_APP : PaymentConstants.PAYMENT_STATUS[3];
    }

    /**
     * Locks a preference of the paid version unless isPro: a list keeps showing its value but
     * opens no dialog, a plain entry (a screen such as a home tab) offers Plus instead of opening,
     * any other preference is disabled; all say they need Plus.
     * With isPro a list opens its dialog again; other preferences are left as their screen set
     * them.
     */
    public static void setPreferencePro(Context context, Preference preference, boolean isPro) {
        if (preference instanceof ProListPreference) {
            ((ProListPreference) preference).setDialogEnabled(isPro);
        } else if (!isPro && preference.getClass() == Preference.class && context instanceof Activity) {
            preference.setOnPreferenceClickListener(p -> {
                runPlusBilling((Activity) context);
                return true;
            });
        } else if (!isPro) {
            preference.setEnabled(false);
            // A screen's own rules may enable it again; a tap and a change do nothing all the same.
            preference.setOnPreferenceClickListener(p -> true);
            preference.setOnPreferenceChangeListener((p, newValue) -> false);
        }
        if (!isPro) {
            preference.setSummary(context.getString(R.string.pro_preference_summary));
        }
    }

    /** Starts the purchase of Plus. */
    public static void runPlusBilling(Activity activity) {
        ((App) activity.getApplication()).billing.launchBuyFlow(activity);
    }

    /** Every launchable activity of the current user, in a list the caller may change. */
    public static List<LauncherActivityInfo> getLauncherItems(Context context) {
        LauncherApps launcherApps =
                (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        return new ArrayList<>(launcherApps.getActivityList(null, Process.myUserHandle()));
    }

    /**
     * Applies the "hide dashboards" choice: "all" hides every dashboard (R.array.launcher_dashboards,
     * flattened components) from the drawer, any other value ("none") shows them again.
     */
    public static void updateDashboard(Context context, String value) {
        boolean hide = "all".equals(value);
        for (String dashboard : context.getResources().getStringArray(R.array.launcher_dashboards)) {
            CustomAppFilter.setDashboardHidden(context, dashboard, hide);
        }
    }

    /**
     * The minus-one page needs an app that offers the launcher overlay service (the feed); true
     * when one is installed.
     */
    public static boolean isCompanionAvailable(Context context) {
        Intent intent = new Intent("com.android.launcher3.WINDOW_OVERLAY");
        return !context.getPackageManager().queryIntentServices(intent, 0).isEmpty();
    }

    /** The dock's background is the blurred wallpaper (dock setting). */
    public static boolean shouldUseDockBlur(Context context) {
        return getPrefs(context).getBoolean("pages_enable_dock_blur", false);
    }

    /** The multiplier of animation durations chosen on the animations screen. */
    public static float getAnimationSpeedFactor() {
        return Float.parseFloat(App.getPrefs().getString("pref_animation_speed", "1"));
    }

    /** Starts an activity: the runnable does the start. */
    public static void launchActivity(Context context, ComponentName component, Runnable launch) {
        launch.run();
    }

    /** A short tap of the running launcher's haptic feedback, after a gesture did its action. */
    public static void gestureHaptic() {
        Launcher launcher = LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mLauncher;
        if (launcher != null) {
            launcher.getWindow().getDecorView()
                    .performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /** Colours the action bar with the theme's primary colour. */
    public static void themeActionBar(Activity activity, ActionBar actionBar) {
        TypedArray ta = activity.obtainStyledAttributes(new int[] {android.R.attr.colorPrimary});
        actionBar.setBackgroundDrawable(new ColorDrawable(ta.getColor(0, 0)));
        ta.recycle();
    }

    /**
     * Applies the chosen theme and accent (ThemeHandler) to the activity and gives its window
     * the theme's bar colours and background, which the window does not take up by itself once
     * it is shown.
     */
    public static void changeActivityTheme(Activity activity) {
        new ThemeHandler(activity).applyTheme();
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[] {
                android.R.attr.statusBarColor,
                android.R.attr.navigationBarColor,
                android.R.attr.windowBackground});
        Window window = activity.getWindow();
        window.setStatusBarColor(ta.getColor(0, window.getStatusBarColor()));
        window.setNavigationBarColor(ta.getColor(1, window.getNavigationBarColor()));
        Drawable background = ta.getDrawable(2);
        if (background != null) {
            window.setBackgroundDrawable(background);
        }
        ta.recycle();
    }

    /** Tints the search icon shown with the search view's hint. */
    public static void setSearchHintColor(SearchView searchView, int color) {
        ImageView hintIcon = searchView.findViewById(R.id.search_mag_icon);
        hintIcon.setColorFilter(color);
    }

    /** Tints the text cursor; before Q the cursor keeps the theme's colour. */
    public static void setCursorColor(EditText editText, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = editText.getTextCursorDrawable();
            if (cursor != null) {
                cursor = cursor.mutate();
                cursor.setTint(color);
                editText.setTextCursorDrawable(cursor);
            }
        }
    }

    /**
     * Restarts the launcher as a new start of the app would: its state (icon packs, icon cache,
     * model, databases) is built again from the settings and the running launcher is recreated.
     */
    public static void restartLauncher() {
        LauncherAppState old = LauncherAppState.INSTANCE;
        if (old == null) {
            return;
        }
        LauncherAppState.INSTANCE = null;
        LauncherAppState app = LauncherAppState.getInstance(old.mContext, false);
        app.mLauncher = old.mLauncher;
        if (app.mLauncher != null) {
            app.mLauncher.recreate();
        }
    }
}
