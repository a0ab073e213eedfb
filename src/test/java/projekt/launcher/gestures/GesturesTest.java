/*
 * Robolectric tests that boot the launcher and feed synthetic touch events to its window to check
 * what each gesture preference does. The settings screens store an action, and for a custom app
 * also a package, in the shared preferences. The launcher reads those keys when a double tap,
 * swipe, two-finger tap or back press arrives. The `time` field puts every synthesized gesture in
 * its own time window, so no two gestures are seen as one. Other tests call GestureUtils directly
 * for the action rules and the three lock modes, and drive TwoFingerTapDetector without a view.
 */
package projekt.launcher.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherState;
import com.android.launcher3.Utilities;
import com.android.launcher3.Workspace;
import com.android.launcher3.views.OptionsPopupView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.utils.AllAppsDialogAdapter;

/** Gestures set in the settings and run on the home screen, and the screen lock. */
@RunWith(RobolectricTestRunner.class)
public class GesturesTest {
    /**
     * POINTER_DOWN and POINTER_UP pack pointer index 1 into the action through
     * ACTION_POINTER_INDEX_SHIFT, so they stand for the second finger going down or up. The first
     * finger's own down and up use plain DOWN and UP.
     */
    private static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP,
            MOVE = MotionEvent.ACTION_MOVE,
            POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
            POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Kept so a test can drive the lifecycle itself, as the home-intent check does with pause,
     * stop, restart and resume.
     */
    private ActivityController<ProjektLauncher> controller;
    private ProjektLauncher launcher;
    /** Event time of the next touch; each gesture starts well after the last one. */
    private long time = 10_000;

    @Before
    public void startLauncher() {
        // Drops any LauncherAppState.INSTANCE that an earlier test in the same JVM left in the
        // static field, before a new launcher is built.
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs the work the launcher posted to the main looper while starting, before any touch is
        // sent.
        controller = Robolectric.buildActivity(ProjektLauncher.class).setup();
        launcher = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds one pointer per x value, with ids 0 to n-1, all at height y. downTime is shared by
     * every event of one gesture and `at` is the event's own time, so event(t, POINTER_DOWN, t +
     * 10, 200, 120, 200) gives two fingers at (120,200) and (200,200) 10 ms into the gesture.
     */
    private static MotionEvent event(long downTime, int action, long at, float y, float... x) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[x.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
        for (int i = 0; i < x.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x[i];
            coords[i].y = y;
        }
        return MotionEvent.obtain(downTime, at, action, x.length, props, coords, 0, 0, 1, 1, 0, 0,
                0x1002, 0);
    }

    /** A touch on the launcher's window, in the empty workspace. */
    private void touch(int action, long at, float y, float... x) {
        // The field `time` is the down time of every event sent until a helper advances it, which
        // is what groups events into one gesture.
        launcher.getWindow().getDecorView().dispatchTouchEvent(event(time, action, at, y, x));
    }

    /**
     * Two taps of 50 ms each, starting 150 ms apart, with each tap given its own down time by the
     * loop step. From time 10000 the taps run 10000–10050 and 10150–10200, and `time` ends at
     * 11300, so the next gesture starts a second after the last tap.
     */
    private void doubleTap() {
        for (int i = 0; i < 2; i++, time += 150) {
            touch(DOWN, time, 200, 160);
            touch(UP, time + 50, 200, 160);
        }
        time += 1000;
    }

    /**
     * In each tap the second finger joins 10 ms after the first at x 200 and lifts at 50 ms, and
     * the first finger lifts at 60 ms. As in doubleTap, the two taps start 150 ms apart.
     */
    private void twoFingerDoubleTap() {
        for (int i = 0; i < 2; i++, time += 150) {
            touch(DOWN, time, 200, 120);
            touch(POINTER_DOWN, time + 10, 200, 120, 200);
            touch(POINTER_UP, time + 50, 200, 120, 200);
            touch(UP, time + 60, 200, 120);
        }
        time += 1000;
    }

    /** A fast vertical swipe by dy with one or two fingers. */
    private void swipe(float dy, boolean twoFingers) {
        // Three MOVE events at 15, 25 and 35 ms each add a third of dy, and the fingers lift at 40
        // ms, so the whole swipe is short and fast. For dy = -150 the fingers pass y 200, 150 and
        // 100 and lift at 100.
        float[] x = twoFingers ? new float[] {120, 200} : new float[] {160};
        touch(DOWN, time, 250, 120);
        if (twoFingers) touch(POINTER_DOWN, time + 5, 250, x);
        for (int i = 1; i <= 3; i++) {
            touch(MOVE, time + 5 + 10 * i, 250 + dy * i / 3, x);
        }
        if (twoFingers) touch(POINTER_UP, time + 40, 250 + dy, x);
        touch(UP, time + 40, 250 + dy, x[0]);
        time += 1000;
    }

    /**
     * apply() updates the in-memory preferences at once, so the launcher sees the value on the
     * next gesture even though the disk write runs later.
     */
    private static void put(String key, String value) {
        App.getPrefs().edit().putString(key, value).apply();
    }

    /**
     * Pops the next queued started intent, so each call uses one up. It returns null when nothing
     * was started, which the tests read as "no action ran".
     */
    private Intent nextStarted() {
        return shadowOf(launcher).getNextStartedActivity();
    }

    /**
     * The shadow reports -1 when no haptic feedback was performed, which gestureActionRules relies
     * on.
     */
    private int lastHaptic() {
        return shadowOf(launcher.getWindow().getDecorView()).lastHapticFeedbackPerformed();
    }

    /**
     * The intent that the launcher started is taken off the queue and used to build a real
     * SettingsActivity, so later nextStarted() calls do not see it. The given screen then replaces
     * the visible fragment, and the idle commits that transaction.
     */
    private SettingsActivity openSettingsOn(PreferenceFragmentCompat screen) {
        launcher.startActivity(new Intent(launcher, SettingsActivity.class));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted())
                .setup().get();
        SettingsActivity.replaceFragment(settings, screen);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Opens a list preference's dialog and taps the entry at index. */
    private static void choose(PreferenceFragmentCompat screen, String key, int index) {
        // The click opens the list preference's dialog. The first idle shows it, so
        // getLatestDialog returns it, and the second idle runs the work that follows the item
        // click.
        screen.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customAppIsChosenInSettingsAndDoubleTapOpensIt() {
        // The calculator's Main activity is registered as the launcher-category main activity of
        // its package, so resolving the package's launch intent leads to Main.
        Apps.install(launcher, "Calculator", "Mail");
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = launcher.getPackageManager().queryIntentActivities(new Intent()
                .setClassName("org.example.calculator", "org.example.calculator.Main"), 0)
                .get(0).activityInfo;
        shadowOf(launcher.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("org.example.calculator"), main);
        GesturesFragment gestures = new GesturesFragment();
        openSettingsOn(gestures);

        // The chooser is built on the model's worker thread, which then closes the progress.
        shadowOf(LauncherModel.sWorkerThread.getLooper()).pause();
        choose(gestures, "pref_double_tap_action", 1);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(LauncherModel.sWorkerThread.getLooper()).unPause();
        shadowOf(LauncherModel.sWorkerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        AllAppsDialogAdapter apps = (AllAppsDialogAdapter) chooser.getListView().getAdapter();
        // The chooser holds three entries for the two installed apps. The search for the
        // calculator starts at index 1 and scans until the package matches.
        assertEquals(3, apps.getCount());
        int calculator = 1;
        while (!"org.example.calculator".equals(apps.getItem(calculator).getApplicationInfo().packageName)) {
            calculator++;
        }
        chooser.getListView().performItemClick(null, calculator, calculator);
        // Choosing an app stores "custom_app" as the action and the package under the gesture's
        // package key.
        assertEquals("custom_app", App.getPrefs().getString("pref_double_tap_action", null));
        assertEquals("org.example.calculator", App.getPrefs().getString("pref_double_tap_package", null));

        doubleTap();
        Intent started = nextStarted();
        assertEquals("org.example.calculator.Main", started.getComponent().getClassName());
        // The custom app is started with FLAG_ACTIVITY_CLEAR_TASK, and the gesture gives
        // VIRTUAL_KEY haptic feedback.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, lastHaptic());
    }

    @Test
    public void animationSpeedChosenInSettingsIsTheOneTheLauncherReads() {
        SettingsActivity settings = openSettingsOn(new GesturesFragment());
        // Back leaves the gestures screen for the home screen of settings.
        // executePendingTransactions applies the pop before the visible fragment is read.
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        settings.getSupportFragmentManager().executePendingTransactions();
        PreferenceFragmentCompat home = (PreferenceFragmentCompat) settings.getVisibleFragment();
        home.findPreference("tab_animations").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat animations = (PreferenceFragmentCompat) settings.getVisibleFragment();
        assertEquals("AnimationsFragment", animations.getClass().getSimpleName());

        // The factor is 1 before any choice and 2 after the entry at index 2 is picked. This shows
        // that the animations screen writes the same preference that Utilities reads.
        assertEquals(1f, Utilities.getAnimationSpeedFactor(), 0f);
        choose(animations, "pref_animation_speed", 2);
        assertEquals(2f, Utilities.getAnimationSpeedFactor(), 0f);
    }

    @Test
    public void launcherRoutesEachGestureWithItsKeyAndDefault() {
        Workspace workspace = launcher.getWorkspace();
        doubleTap();
        assertNull("nothing set: nothing runs", nextStarted());

        // With no swipe-up action set, the default opens the app drawer.
        swipe(-150, false);
        assertEquals(LauncherState.ALL_APPS, launcher.getStateManager().getState());

        put("pref_swipe_down_action", "google_page");
        swipe(150, false);
        assertEquals(Workspace.OVERLAY_PAGE, workspace.getCurrentPage());

        // Home from another app is no press on the home screen; pressed on it, it goes home.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // A home intent that arrives while the launcher is stopped leaves the overlay page in
        // place. Only once the launcher is resumed does a home intent move the workspace back to
        // DEFAULT_PAGE.
        controller.pause().stop().newIntent(home);
        assertEquals(Workspace.OVERLAY_PAGE, workspace.getCurrentPage());
        controller.restart().resume().newIntent(home);
        assertEquals(Workspace.DEFAULT_PAGE, workspace.getCurrentPage());

        // Back first closes the drawer that the swipe up opened, then runs the back gesture.
        launcher.onBackPressed();
        assertEquals(LauncherState.NORMAL, launcher.getStateManager().getState());
        put("pref_back_down_action", "launcher_settings");
        launcher.onBackPressed();
        // With launcher_settings set, back opens SettingsActivity and the launcher keeps running
        // rather than finishing.
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(launcher.isFinishing());

        put("pref_two_finger_swipe_down_action", "assistant");
        swipe(150, true);
        assertEquals(Intent.ACTION_VOICE_COMMAND, nextStarted().getAction());

        put("pref_two_finger_double_tap_action", "show_iconpack");
        twoFingerDoubleTap();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        put("pref_two_finger_swipe_up_action", "show_overview");
        swipe(-150, true);
        // The popup is the last child added to the drag layer. Its y of 100 is where the
        // two-finger swipe lifted: 250 - 150.
        View popup = launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1);
        assertTrue(popup instanceof OptionsPopupView);
        assertEquals(100f, popup.getY(), 0f);
    }

    @Test
    public void longPressOnAnEmptySpotOpensTheOptionsPopupThereWithoutPlus() {
        // Unpaid, and no gesture set: the long-press is the launcher's own.
        time = SystemClock.uptimeMillis();
        touch(DOWN, time, 300, 160);
        // Advancing the looper by a second runs callbacks delayed by up to a second after the
        // down, before the up arrives at 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(UP, time + 1000, 300, 160);
        View popup = launcher.getDragLayer().getChildAt(launcher.getDragLayer().getChildCount() - 1);
        assertTrue(popup instanceof OptionsPopupView);
        // The popup opens where the finger went down, at (160, 300).
        assertEquals(160f, popup.getX(), 0f);
        assertEquals(300f, popup.getY(), 0f);
    }

    @Test
    public void gestureActionRules() {
        // With the fifth argument true, even the all_apps default leaves the launcher in NORMAL.
        GestureUtils.handleGesture(launcher, "pref_swipe_up_action", "all_apps",
                "pref_swipe_up_package", true, null);
        assertEquals("locked: no drawer", LauncherState.NORMAL, launcher.getStateManager().getState());
        // An unknown action value starts nothing. Otherwise its intent would be the one popped in
        // the check below instead of SettingsActivity's.
        put("pref_double_tap_action", "no_such_action");
        GestureUtils.handleGesture(launcher, "pref_double_tap_action", "", "pref_double_tap_package",
                false, null);
        put("pref_double_tap_action", "launcher_settings");
        GestureUtils.handleGesture(launcher, "pref_double_tap_action", "", "pref_double_tap_package",
                false, null);
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        // handleGesture called directly performs no haptic feedback, so the shadow still reports
        // -1.
        assertEquals("no haptic for these", -1, lastHaptic());

        // An app that has gone clears the gesture, so the next one runs the default.
        put("pref_swipe_up_action", "custom_app");
        put("pref_swipe_up_package", "org.example.gone");
        // The stored package is not installed, so nothing starts and both keys are removed. The
        // next call then falls back to the all_apps default.
        GestureUtils.handleGesture(launcher, "pref_swipe_up_action", "all_apps",
                "pref_swipe_up_package", false, null);
        assertNull(nextStarted());
        assertFalse(App.getPrefs().contains("pref_swipe_up_action"));
        assertFalse(App.getPrefs().contains("pref_swipe_up_package"));
        GestureUtils.handleGesture(launcher, "pref_swipe_up_action", "all_apps",
                "pref_swipe_up_package", false, null);
        assertEquals(LauncherState.ALL_APPS, launcher.getStateManager().getState());
    }

    @Test
    public void lockGestureAsksForDeviceAdminThenLocks() {
        // The manifest declares GesturesFragment.DeviceAdminHandler as the device-admin receiver,
        // guarded by BIND_DEVICE_ADMIN.
        ResolveInfo receiver = launcher.getPackageManager().queryBroadcastReceivers(
                new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage("projekt.launcher"),
                0).get(0);
        ComponentName admin = new ComponentName(launcher, GesturesFragment.DeviceAdminHandler.class);
        assertEquals(admin.getClassName(), receiver.activityInfo.name);
        assertEquals("android.permission.BIND_DEVICE_ADMIN", receiver.activityInfo.permission);

        put("pref_double_tap_action", "lock_screen");
        // While the component is not an active admin, the lock gesture only asks for admin rights
        // through ACTION_ADD_DEVICE_ADMIN, and the keyguard stays unlocked.
        doubleTap();
        Intent request = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        KeyguardManager keyguard = (KeyguardManager) launcher.getSystemService(Context.KEYGUARD_SERVICE);
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf((DevicePolicyManager) launcher.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(admin);
        // Once the component is an active admin, the same double tap starts nothing and locks the
        // keyguard.
        doubleTap();
        assertNull(nextStarted());
        assertTrue(keyguard.isKeyguardLocked());
    }

    @Test
    public void accessibilityAndRootLockModes() {
        ResolveInfo declared = launcher.getPackageManager().queryIntentServices(
                new Intent(AccessibilityService.SERVICE_INTERFACE).setPackage("projekt.launcher"), 0).get(0);
        assertEquals(LockScreenAccessibilityService.class.getName(), declared.serviceInfo.name);
        assertEquals("android.permission.BIND_ACCESSIBILITY_SERVICE", declared.serviceInfo.permission);

        // In rooted mode with no su available, lockScreen starts nothing.
        put("pref_lock_screen_mode", "screen_lock_rooted");
        GestureUtils.lockScreen(launcher);
        assertNull("no su here: nothing", nextStarted());

        put("pref_lock_screen_mode", "screen_lock_accessibility");
        // In accessibility mode with no connected service, lockScreen opens the accessibility
        // settings and shows a toast explaining why.
        GestureUtils.lockScreen(launcher);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertEquals(launcher.getString(R.string.accessibility_service_toast), ShadowToast.getTextOfLatestToast());

        ServiceController<LockScreenAccessibilityService> service =
                Robolectric.buildService(LockScreenAccessibilityService.class).create();
        // Connecting the service stores it in the app state, and lockScreen then performs
        // GLOBAL_ACTION_LOCK_SCREEN through it instead of opening settings.
        service.get().onServiceConnected();
        assertSame(service.get(), App.appState.get().accessibilityService);
        GestureUtils.lockScreen(launcher);
        assertNull(nextStarted());
        assertEquals(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN,
                (int) shadowOf(service.get()).getGlobalActionsPerformed().get(0));
        // Destroying the service clears the stored reference.
        service.destroy();
        assertNull(App.instance.get().accessibilityService);
    }

    @Test
    public void twoFingerDoubleTapFiresOnceInTimeAndAThirdFingerResets() {
        int[] fired = new int[1];
        TwoFingerTapDetector detector = new TwoFingerTapDetector() {
            @Override
            public void onTwoFingerTap() {
                fired[0]++;
            }
        };
        // The tap at 10150 is the second one in time and fires. The tap at 10300 starts a new
        // count after the firing. The tap at 20000 starts a new count too, and the tap that comes
        // TAP_TIMEOUT + 1 ms after it is too late to pair with it, so the total stays 1.
        long[] starts = {10_000, 10_150, 10_300, 20_000, 20_000 + TwoFingerTapDetector.TAP_TIMEOUT + 1};
        for (long t : starts) {
            // Here y is 0 and each x list has one value per finger, so DOWN carries one pointer
            // and POINTER_DOWN carries two.
            detector.handleTouchEvent(event(t, DOWN, t, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_DOWN, t + 10, 0, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_UP, t + 40, 0, 0, 0));
            detector.handleTouchEvent(event(t, UP, t + 50, 0, 0));
        }
        assertEquals("the second tap fires, the third starts over, a late one does not", 1, fired[0]);

        // Two taps at 30000 and 30150, each with a third finger down at 12 ms, so those events
        // carry three pointers. Neither tap counts, and the total stays 1.
        for (long t = 30_000; t < 30_300; t += 150) {
            detector.handleTouchEvent(event(t, DOWN, t, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_DOWN, t + 10, 0, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_DOWN, t + 12, 0, 0, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_UP, t + 40, 0, 0, 0, 0));
            detector.handleTouchEvent(event(t, POINTER_UP, t + 42, 0, 0, 0));
            detector.handleTouchEvent(event(t, UP, t + 50, 0, 0));
        }
        assertEquals("three fingers reset", 1, fired[0]);
    }
}
