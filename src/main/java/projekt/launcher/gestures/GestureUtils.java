/*
 * Carries out the action a user bound to a gesture. handleGesture reads the action name stored
 * under the gesture's key, runs it mostly against the launcher held in LauncherAppState, then
 * plays the gesture haptic. Cases ending in break reach the haptic; those that return (settings,
 * lock screen, locked all-apps, unknown names) skip it, and lockScreen plays its own. lockScreen
 * chooses device admin, an accessibility service or a root shell by a stored mode. The last two
 * helpers launch apps and call status bar methods by reflection.
 */
package projekt.launcher.gestures;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.views.OptionsPopupView;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.behaviour.GesturesFragment;

public class GestureUtils {

    /**
     * type is the key holding the action name and customAppKey the key holding a package name.
     * touchPointF is read only by the show_overview case, which needs it non-null.
     */
    public static void handleGesture(Context context, String type, String defaultValue,
                                     String customAppKey, boolean isInLockedState, PointF touchPointF) {
        // A switch on a null String throws, so defaultValue must not be null when the key may be
        // absent.
        switch (App.getPrefs().getString(type, defaultValue)) {
            // Returns before the closing haptic, unlike most cases.
            case "launcher_settings":
                context.startActivity(new Intent(context, SettingsActivity.class));
                return;
            case "custom_app":
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(App.getPrefs().getString(customAppKey, ""));
                if (intent != null) {
                    launchIntentInNewTask(context, intent);
                } else {
                    // With no launch intent for the saved package (for example an empty name),
                    // both the gesture and its app entry are cleared, so the next call falls back
                    // to defaultValue.
                    App.getPrefs().edit().remove(type).remove(customAppKey).apply();
                }
                // The haptic still plays after this break, even when the entry was just cleared.
                break;
            case "all_apps":
                // When locked, returns with no state change and no haptic.
                if (!isInLockedState) {
                    LauncherAppState.INSTANCE.mLauncher.getStateManager().goToState(LauncherState.ALL_APPS);
                } else {
                    return;
                }
                break;
            case "qs_expand":
                // A reflection failure, such as a missing method or a refused call, is printed,
                // and the haptic still plays.
                try {
                    invokeStatusBarMethod(LauncherAppState.INSTANCE.mLauncher, "expandSettingsPanel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "qs_pulldown":
                try {
                    invokeStatusBarMethod(LauncherAppState.INSTANCE.mLauncher, "expandNotificationsPanel");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "lock_screen":
                lockScreen(context);
                return;
            case "show_overview":
                // close open floating views and show the default options popup
                final Launcher launcher = LauncherAppState.INSTANCE.mLauncher;

                AbstractFloatingView.closeOpenViews(launcher, true, 511);
                launcher.finishAutoCancelActionMode();
                // The popup is anchored at the touch point's x and y.
                OptionsPopupView.showDefaultOptions(launcher, touchPointF.x, touchPointF.y);
                break;
            case "show_iconpack":
                // A new View on context is passed as the click source.
                OptionsPopupView.onIconPackClicked(new View(context));
                break;
            case "default_page":
                LauncherAppState.INSTANCE.mLauncher.getWorkspace().moveToDefaultScreen();
                break;
            case "google_page":
                LauncherAppState.INSTANCE.mLauncher.getWorkspace().scrollToOverlay();
                break;
            case "google_search":
                try {
                    // Targets one fixed search activity by package and class. If it is absent, the
                    // exception is swallowed and the haptic still plays.
                    Intent searchIntent = new Intent(Intent.ACTION_WEB_SEARCH);
                    searchIntent.setClassName("com.google.android.googlequicksearchbox",
                            "com.google.android.googlequicksearchbox.SearchActivity");
                    LauncherAppState.INSTANCE.mLauncher.startActivity(searchIntent);
                } catch ( ActivityNotFoundException ignored) {
                }
                break;
            case "assistant":
                startVoiceCommand();
                break;
            // Unknown action names do nothing and play no haptic.
            default:
                return;
        }
        Utilities.gestureHaptic();
    }

    /**
     * Starts the voice command activity in a new task; if no activity handles it, nothing happens.
     */
    public static void startVoiceCommand() {
        try {
            Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LauncherAppState.INSTANCE.mLauncher.startActivity(intent);
        }
        catch ( ActivityNotFoundException ignored) {
        }
    }

    public static void lockScreen(Context context) {
        // A mode that matches no case does nothing, yet the haptic at the end still plays.
        switch (Objects.requireNonNull(App.getPrefs().getString("pref_lock_screen_mode", "screen_lock_device_admin"))) {
            case "screen_lock_device_admin":
                final Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
                DevicePolicyManager devicePolicyManager = (DevicePolicyManager)
                        launcher.getSystemService(Context.DEVICE_POLICY_SERVICE);
                ComponentName adminComponent = new ComponentName(launcher, GesturesFragment.DeviceAdminHandler.class);

                // Without admin rights the gesture only opens the request screen; locking happens
                // on later gestures once the user grants it.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    // device_admin_request_desc is used as a format string, with the app name as
                    // its one argument.
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                            String.format(
                                    launcher.getString(R.string.device_admin_request_desc),
                                    launcher.getString(R.string.app_name)
                            )
                    );
                    launcher.startActivity(intent);
                } else {
                    devicePolicyManager.lockNow();
                }
                break;
            case "screen_lock_accessibility":
                // Below Android P this mode does nothing but the haptic; the global lock action
                // exists from P on.
                if (!Utilities.ATLEAST_P) break;
                AccessibilityService accessibilityService = App.instance.get().accessibilityService;
                if (accessibilityService != null) {
                    accessibilityService.performGlobalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                } else {
                    // NEW_TASK allows starting settings from a context that is not an activity.
                    context.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    Toast.makeText(context, R.string.accessibility_service_toast, Toast.LENGTH_LONG).show();
                }
                break;
            case "screen_lock_rooted":
                try {
                    // su -c takes the whole command as its one argument, ending in the power key
                    // code. A missing su binary is swallowed as an IOException.
                    Runtime.getRuntime().exec(new String[]{
                            "su",
                            "-c",
                            "/system/bin/input keyevent " + KeyEvent.KEYCODE_POWER});
                } catch (IOException ignored) {
                }
                break;
        }
        // Plays for every mode, including ones that did nothing.
        Utilities.gestureHaptic();
    }

    /**
     * Adds CLEAR_TASK to the caller's flags, changing the caller's intent, then passes the
     * component and a runnable that starts the intent to Utilities.launchActivity.
     */
    public static void launchIntentInNewTask(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Utilities.launchActivity(context, intent.getComponent(), () -> context.startActivity(intent));
    }

    @SuppressLint({"WrongConstant", "PrivateApi"})
    public static void invokeStatusBarMethod(Context context, String name) throws ClassNotFoundException,
            IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getMethod finds only a public no-argument method of the given name, which is then
        // invoked on the "statusbar" system service. Any failure propagates to the caller.
        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
        Method method = statusbarManager.getMethod(name);
        method.invoke(context.getSystemService("statusbar"));
    }
}
