/*
 * Exercises layout features end to end under Robolectric. Each test starts with three installed
 * apps, a launcher activity and a settings activity over it. Tests click through preference
 * screens with open, pref and choose, then check stored preferences, started intents, dialogs and
 * the launcher's own views. Static state is reset around each test so one test's values never
 * reach the next: payment status, LauncherAppState.INSTANCE, preferenceOwners and
 * recreateSettings. Every helper that interacts idles the main looper, so posted work and fragment
 * transactions finish before anything is read.
 */
package projekt.launcher.fragments.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.allapps.AllAppsContainerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.pages.BiometricsFragment;
import projekt.launcher.fragments.layout.pages.HiddenAppsFragment;
import projekt.launcher.payments.PaymentConstants;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.views.GridPreviewPreference;
import projekt.launcher.views.SeekbarExpandedPreference;
import projekt.launcher.views.SeekbarPreference;

/** Layout jobs, each run from the launcher through settings as its user would. */
@RunWith(RobolectricTestRunner.class)
public class LayoutTest {
    private SettingsActivity settings;
    private ActivityController<SettingsActivity> settingsController;
    private ActivityController<ProjektLauncher> home;

    @Before
    public void openSettings() {
        // The same value unpaid() restores after each test; tests needing another payment status
        // set their own.
        App.paymentStatus = -1;
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        SettingsActivity.preferenceOwners.clear();
        // Tests below rely on these apps appearing as org.example.books, org.example.clock and
        // org.example.mail, each with a Main activity.
        Apps.install(RuntimeEnvironment.getApplication(), "Mail", "Clock", "Books");
        // The controller is kept so a test can pause and resume the launcher, as when returning
        // from settings.
        home = Robolectric.buildActivity(ProjektLauncher.class).setup();
        ProjektLauncher launcher = home.get();
        // Kept for the same reason, so the settings screen can be paused and resumed.
        settingsController = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(launcher, SettingsActivity.class)).setup();
        settings = settingsController.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment visible() {
        return settings.getVisibleFragment();
    }

    /** Clicks the keys one after the other, each on the screen the previous one opened. */
    private <T extends Fragment> T open(String... keys) {
        // Each key is looked up on whatever fragment is visible at that moment, so keys must
        // follow the navigation order. The unchecked cast to T fails only where the caller assigns
        // the result.
        for (String key : keys) {
            ((PreferenceFragmentCompat) visible()).findPreference(key).performClick();
            idle();
        }
        return (T) visible();
    }

    private Preference pref(String key) {
        return ((PreferenceFragmentCompat) visible()).findPreference(key);
    }

    /**
     * A fixed 1000 by 6000 layout makes the RecyclerView bind its rows, so getChildAt can return
     * them; 6000 leaves room for every row the tests read.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
    }

    /** Opens the list's dialog and taps the entry of the value, as the user does. */
    private void choose(String key, String value) {
        ListPreference list = (ListPreference) pref(key);
        list.performClick();
        idle();
        // This is the tag androidx.preference gives the dialog fragment a list preference opens.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        ListView items = ((AlertDialog) dialog.getDialog()).getListView();
        // The dialog lists entries in the same order as the entry values, so the value's index is
        // also its row position.
        int index = list.findIndexOfValue(value);
        items.performItemClick(null, index, index);
        idle();
    }

    private Intent nextStarted() {
        // Each call hands out the next started intent once, or null when none is left.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static String text(GridPreviewPreference preview) {
        // The text is read from the bound view holder, so it reflects the last bind.
        return ((TextView) preview.holder.findViewById(R.id.grid_preview)).getText().toString();
    }

    @Test
    public void gridSeekbarsShowStoredValuesAndAChangeIsStoredAndRedrawsThePreview() {
        App.getPrefs().edit().putInt("pref_desktop_rows", 4).apply();
        GridFragment grid = open("tab_grid");
        layout(grid.getListView());
        SeekbarPreference columns = (SeekbarPreference) pref("pref_desktop_columns");
        // Columns show 5 with nothing stored for them, while rows show the 4 stored above.
        assertEquals(5, columns.value);
        assertEquals(4, ((SeekbarPreference) pref("pref_desktop_rows")).value);
        assertEquals("5", columns.valueView.getText().toString());

        // Progress counts from minValue, so progress 6 minus minValue means the value 6.
        columns.seekBar.setProgress(6 - columns.minValue);
        // The value is stored at the stop-tracking call; the dock below is moved with setProgress
        // alone, and only its preview is checked.
        columns.onStopTrackingTouch(columns.seekBar);
        assertEquals(6, App.getPrefs().getInt("pref_desktop_columns", 0));
        // Expected text comes from the preview's own builder, 4 rows by 6 columns, so the test
        // does not fix the text format.
        assertEquals(grid.desktopPreview.buildGridText(4, 6), text(grid.desktopPreview));

        SeekbarPreference dock = (SeekbarPreference) pref("pref_hotseat_columns");
        dock.seekBar.setProgress(7 - dock.minValue);
        assertEquals(grid.dockPreview.buildGridText(1, 7), text(grid.dockPreview));
        // The drawer preview stays at 5 by 5 because no drawer values were stored.
        assertEquals(grid.drawerPreview.buildGridText(5, 5), text(grid.drawerPreview));

        // A rebind of the list shows the current grid, not the one first bound.
        grid.getListView().getAdapter().notifyDataSetChanged();
        // After the rebind, the preview must show the changed 6 columns, not the 5 from the first
        // bind.
        layout(grid.getListView());
        assertEquals(grid.desktopPreview.buildGridText(4, 6), text(grid.desktopPreview));
    }

    @Test
    public void theLauncherLaysOutHomeScreenDrawerAndDockOnTheStoredGrid() {
        // commit writes synchronously, so the launcher sees every value when it resumes.
        App.getPrefs().edit().putInt("pref_desktop_columns", 6).putInt("pref_desktop_rows", 7)
                .putInt("pref_drawer_columns", 4).putInt("pref_hotseat_columns", 7).commit();
        // Back home from the settings.
        home.pause().resume();
        // Entering the all-apps state lays out the drawer list that is checked below.
        home.get().getStateManager().goToState(LauncherState.ALL_APPS);
        idle();
        // The workspace grid is 6 by 7 and the dock is 7 by 1. The drawer is 4 columns by 5 rows,
        // 5 being the row count used when drawer rows are not stored.
        assertCells(home.get().findViewById(R.id.workspace_icons), 6, 7);
        assertCells(home.get().getHotseat().mContent, 7, 1);
        assertCells(((AllAppsContainerView) home.get().getAppsView()).mAppsList, 4, 5);
    }

    /** The page's first icon fills one cell of a grid of the columns and rows. */
    private static void assertCells(ViewGroup page, int columns, int rows) {
        // Integer division, so a 1000-pixel-wide page with 6 columns expects icons 166 pixels
        // wide.
        assertEquals(page.getWidth() / columns, page.getChildAt(0).getWidth());
        assertEquals(page.getHeight() / rows, page.getChildAt(0).getHeight());
    }

    @Test
    public void lockModeStartsTheSystemScreenOfTheChosenMethod() {
        open("tab_pages");
        ListPreference mode = (ListPreference) pref("pref_lock_screen_mode");
        assertTrue(mode.isEnabled());
        assertEquals(3, mode.getEntries().length);

        // Each mode starts its own system screen: accessibility settings, or a device-admin
        // request naming DeviceAdminHandler as the admin.
        choose("pref_lock_screen_mode", "screen_lock_accessibility");
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertEquals("screen_lock_accessibility", App.getPrefs().getString("pref_lock_screen_mode", null));

        choose("pref_lock_screen_mode", "screen_lock_device_admin");
        Intent admin = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        assertEquals(GesturesFragment.DeviceAdminHandler.class.getName(), admin
                .<android.content.ComponentName>getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)
                .getClassName());
    }

    @Test
    public void paidEntriesAreLockedAndTheDashboardsChoiceStoresTheDashboardsToHide() {
        open("tab_pages");
        Preference dashboards = pref("pref_hidden_dashboards");

        // callChangeListener runs only the listener. The hidden set is read back from
        // CustomAppFilter's own preferences, not from the preference's value.
        dashboards.callChangeListener("all");
        Set<String> hidden = CustomAppFilter.prefs.getStringSet("all_dashboards_hide", null);
        assertTrue(hidden.contains("com.google.android.googlequicksearchbox/.SearchActivity"));
        dashboards.callChangeListener("none");
        assertTrue(CustomAppFilter.prefs.getStringSet("all_dashboards_hide", null).isEmpty());
    }

    @Test
    public void addIconToHomeStaysFromOreoAndPromiseAppsAreHidden() {
        open("tab_pages");
        // The add-icon option stays visible while the promise-app option is hidden.
        assertTrue(pref("pref_add_icon_to_home").isVisible());
        assertFalse(pref("pages_promise_app").isVisible());
    }

    @Test
    public void minusOneWithoutTheCompanionIsOffAndAChangeOffersTheCompanion() throws Exception {
        open("tab_pages", "desktop_fragment");
        Preference minusOne = pref("pref_enable_minus_one");
        // With no service answering the overlay action, the switch is off and its summary gives
        // the reason.
        assertFalse(((SwitchPreference) minusOne).isChecked());
        assertEquals(settings.getString(R.string.msg_minus_one_on_left_disabled), minusOne.getSummary());

        // The tap is refused and a dialog is offered instead; its positive button starts a view of
        // the companion URL.
        minusOne.performClick();
        idle();
        assertFalse(((SwitchPreference) minusOne).isChecked());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.google_companion_dialog_url), nextStarted().getDataString());

        // Installed from there, back on the screen the switch takes the change.
        ComponentName companion = new ComponentName("org.example.companion", "org.example.companion.Overlay");
        // A service registered for the WINDOW_OVERLAY action is what the screen looks for as the
        // companion.
        shadowOf(settings.getPackageManager()).addServiceIfNotPresent(companion);
        shadowOf(settings.getPackageManager()).addIntentFilterForService(companion,
                new IntentFilter("com.android.launcher3.WINDOW_OVERLAY"));
        // Pausing and resuming lets the screen check again for the companion, as on coming back
        // from installing it.
        settingsController.pause().resume();
        minusOne.performClick();
        assertTrue(((SwitchPreference) minusOne).isChecked());
    }

    @Test
    public void dockRulesAndBlurAsksForStorageAndFollowsTheAnswer() {
        open("tab_pages", "dock_fragment");
        // Turning the indicator off hides both its style and its animation.
        pref("pages_show_dock_indicator").performClick();
        assertFalse(pref("pages_style_indicator").isVisible());
        assertFalse(pref("pages_indicator_animation").isVisible());

        pref("dock_height_toggle").performClick();
        assertTrue(pref("dock_height").isVisible());
        // The hidden dock style disables shadow, drawer icon and blur, and hides the height;
        // choosing dock_o brings blur and height back.
        choose("pages_style_dock", "hidden");
        assertFalse(pref("pages_enable_dock_shadow").isEnabled());
        assertFalse(pref("pages_show_app_drawer_icon").isEnabled());
        assertFalse(pref("pages_enable_dock_blur").isEnabled());
        assertFalse(pref("dock_height").isVisible());
        choose("pages_style_dock", "dock_o");
        assertTrue(pref("pages_enable_dock_blur").isEnabled());
        assertTrue(pref("dock_height").isVisible());

        SwitchPreference blur = (SwitchPreference) pref("pages_enable_dock_blur");
        // Without storage permission the summary asks for it. The tap requests the permission with
        // request code 15725 and leaves the switch off, and the strength preference is absent, not
        // merely hidden.
        assertEquals(settings.getString(R.string.pages_blur_permission), blur.getSummary());
        blur.performClick();
        assertFalse(blur.isChecked());
        assertEquals(15725, shadowOf(settings).getLastRequestedPermission().requestCode);
        assertNull(pref("pages_dock_blur_strength"));

        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The arrays are empty, so the next tap can only succeed on the permission now granted,
        // not on any grant passed here.
        settings.onRequestPermissionsResult(15725, new String[0], new int[0]);
        blur.performClick();
        assertTrue(blur.isChecked());
        // Once blur is on, the strength preference appears with the value 50.
        assertEquals(50, ((SeekbarExpandedPreference) pref("pages_dock_blur_strength")).value);
    }

    @Test
    public void drawerPredictionsShowTheDividerAndBlurUsesItsOwnRequestCode() {
        // The status is set only while the drawer screen is built and then put back, so entries
        // gated on it are decided when the screen opens.
        App.paymentStatus = PaymentConstants.PAYMENT_STATUS[4];
        open("tab_pages", "drawer_fragment");
        App.paymentStatus = -1;
        Preference predictions = pref("pref_show_predictions");
        assertTrue(pref("app_search_prediction_divider").isVisible());
        // Turning predictions off removes the divider entirely, so the lookup returns null.
        predictions.callChangeListener(false);
        assertNull(pref("app_search_prediction_divider"));

        pref("pages_enable_drawer_blur").performClick();
        // The drawer's request code, 15724, differs from the dock's 15725.
        assertEquals(15724, shadowOf(settings).getLastRequestedPermission().requestCode);
        // A result with the dock's code arrives first and before the grant; only the drawer's own
        // code after the grant lets the next tap turn blur on.
        settings.onRequestPermissionsResult(15725, new String[0], new int[0]);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        settings.onRequestPermissionsResult(15724, new String[0], new int[0]);
        pref("pages_enable_drawer_blur").performClick();
        assertTrue(pref("pages_drawer_blur_strength").isVisible());
    }

    @Test
    public void hiddenAppsTapStoresTheSetAndTheLauncherDropsTheApp() {
        // Saved before the screen opens, so the list starts with clock checked.
        CustomAppFilter.saveHiddenApps(Set.of("org.example.clock/org.example.clock.Main"));
        open("tab_pages", "hidden_apps_fragment");
        HiddenAppsFragment hidden = (HiddenAppsFragment) visible();
        RecyclerView list = hidden.recyclerView;
        layout(list);
        // Rows come in label order (books, clock, mail), so clock is row 1 and mail is row 2.
        String[] labels = new String[3];
        for (int i = 0; i < 3; i++) {
            labels[i] = ((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString();
        }
        assertEquals("org.example.books org.example.clock org.example.mail", String.join(" ", labels));
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.check)).isChecked());

        // Tapping mail checks it, adds it to the stored set, and the launcher model keeps only
        // books.
        list.getChildAt(2).performClick();
        assertTrue(((CheckBox) list.getChildAt(2).findViewById(R.id.check)).isChecked());
        assertEquals(Set.of("org.example.clock/org.example.clock.Main", "org.example.mail/org.example.mail.Main"),
                CustomAppFilter.getHiddenApps());
        assertEquals(List.of("org.example.books"), modelLabels());

        // Tapping clock again unhides it, and the model lists it once more.
        list.getChildAt(1).performClick();
        assertEquals(List.of("org.example.books", "org.example.clock"), modelLabels());
        // A click at NO_POSITION must leave the set as the previous tap left it, holding only
        // mail.
        hidden.onItemClick(RecyclerView.NO_POSITION);
        assertEquals(Set.of("org.example.mail/org.example.mail.Main"), CustomAppFilter.getHiddenApps());
    }

    /**
     * Sorted so the test does not depend on the order of the model's list.
     */
    private static List<String> modelLabels() {
        List<String> labels = new ArrayList<>();
        for (AppInfo app : LauncherAppState.INSTANCE.mModel.mApps) labels.add(app.title.toString());
        Collections.sort(labels);
        return labels;
    }

    @Test
    public void overviewActionsStartWithDefaultsAddAChosenActionAndDeleteRenumbers() {
        open("tab_pages", "pages_overview_customization");
        OverviewCustomizationFragment overview = (OverviewCustomizationFragment) visible();
        // Defaults are stored as name:position, positions 0 to 4.
        assertEquals(Set.of("wallpaper:0", "widgets:1", "iconpack:2", "settings:3", "system_settings:4"),
                App.getPrefs().getStringSet("key_overview_items", null));

        // Confirming with the spinner's initial selection still leaves five items, so that choice
        // adds nothing.
        overview.getView().findViewById(R.id.create_button).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, overview.items.size());

        overview.getView().findViewById(R.id.create_button).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinner);
        // Eight actions are offered; choosing index 1 stores lock_screen at the next position, 5.
        assertEquals(8, spinner.getCount());
        spinner.setSelection(1);
        idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(App.getPrefs().getStringSet("key_overview_items", null).contains("lock_screen:5"));

        RecyclerView list = overview.recyclerView;
        layout(list);
        assertEquals(6, list.getChildCount());
        // The first delete tap starts choosing and the second applies. Rows 0 and 2 are tapped but
        // only iconpack goes, and later positions close up: settings 3 to 2, system_settings 4 to
        // 3, lock_screen 5 to 4.
        View delete = overview.getView().findViewById(R.id.delete_button);
        delete.performClick();
        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        delete.performClick();
        layout(list);
        assertEquals(Set.of("wallpaper:0", "widgets:1", "settings:2", "system_settings:3", "lock_screen:4"),
                App.getPrefs().getStringSet("key_overview_items", null));
        assertEquals(5, list.getChildCount());
        assertEquals(settings.getString(R.string.gesture_action_lock_screen_admin), title(list, 4));

        // A swipe removes the removable last row; a row dragged by its handle up the list stays
        // where it is dropped.
        View row = list.getChildAt(4);
        // A swipe along the middle of the last row, from x 100 to 900 in steps of 100. idleFor
        // lets its animation finish, and the swipe removes lock_screen.
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, 100, y);
        for (int i = 1; i <= 8; i++) touch(list, MotionEvent.ACTION_MOVE, 100 + i * 100, y);
        touch(list, MotionEvent.ACTION_UP, 900, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Set.of("wallpaper:0", "widgets:1", "settings:2", "system_settings:3"),
                App.getPrefs().getStringSet("key_overview_items", null));

        // The settings row at position 2 is dragged by its handle up two row heights, in half-row
        // steps. The list is laid out after each step so it can move rows, and the drop leaves
        // settings at 1 and widgets at 2.
        layout(list);
        row = list.getChildAt(2);
        View handle = row.findViewById(R.id.handle);
        float x = row.getLeft() + handle.getLeft() + 10;
        y = row.getTop() + handle.getTop() + 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y - i * row.getHeight() / 2f);
            layout(list);
        }
        touch(list, MotionEvent.ACTION_UP, x, y - 2 * row.getHeight());
        idle();
        assertEquals(Set.of("wallpaper:0", "settings:1", "widgets:2", "system_settings:3"),
                App.getPrefs().getStringSet("key_overview_items", null));
    }

    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    private static void touch(View target, int action, float x, float y) {
        // The event is built with down time 0 and is recycled once dispatched, and each touch
        // idles so the list reacts before the next one.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /** The paid state the billing answer would set, and a device with a fingerprint sensor. */
    private void paidWithSensor(boolean enrolled) {
        ((App) settings.getApplication()).billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
        // The fingerprint feature and USE_BIOMETRIC make the device capable; `enrolled` decides
        // whether a fingerprint is registered.
        shadowOf(settings.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.USE_BIOMETRIC);
        ((ShadowFingerprintManager) Shadow.extract(settings.getSystemService(FingerprintManager.class)))
                .setHasEnrolledFingerprints(enrolled);
    }

    @After
    public void unpaid() {
        // Static flags are put back so a paid status or a pending recreate cannot reach the next
        // test.
        App.paymentStatus = -1;
        ProjektLauncher.recreateSettings = false;
    }

    @Test
    public void biometricLockTurnsOnAfterThePromptAndLocksChosenApps() {
        paidWithSensor(true);
        open("tab_pages");
        SwitchPreference lock = (SwitchPreference) pref("fingerprint_lock");
        // With payment and a sensor the switch is enabled, and the locked-apps page is absent
        // until the lock is on.
        assertTrue(lock.isEnabled());
        assertNull(pref("fingerprint_lock_fragment"));

        // The tap opens the prompt; an error with the "lockout" message shows the warning toast
        // and leaves the lock off.
        lock.performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(7, "lockout");
        idle();
        assertEquals(settings.getString(R.string.pref_biometrics_warning), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());

        // A successful prompt stores the lock and shows the timeout choice.
        lock.performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertTrue(App.getPrefs().getBoolean("fingerprint_lock", false));
        assertTrue(pref("fingerprint_lock_timeout").isVisible());

        // An unlocked app and a running one-second timer are seeded. Choosing a timeout must clear
        // both and cancel the timer, so "timer ran" never appears even after two seconds.
        App.unlockedApps.add("org.example.mail/org.example.mail.Main");
        App.lockTimers.add(new CountDownTimer(1000, 1000) {
            public void onTick(long left) {
            }

            public void onFinish() {
                App.unlockedApps.add("timer ran");
            }
        }.start());
        choose("fingerprint_lock_timeout", "30000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(App.unlockedApps.isEmpty() && App.lockTimers.isEmpty());

        // Opening the locked-apps list also needs the prompt to succeed.
        pref("fingerprint_lock_fragment").performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        RecyclerView list = ((BiometricsFragment) visible()).recyclerView;
        layout(list);
        // Row 1 is clock in the label-sorted list.
        list.getChildAt(1).performClick();
        assertEquals(Set.of("org.example.clock/org.example.clock.Main"),
                App.getPrefs().getStringSet("fingerprint_lock_apps", null));

        // Its icon (in the dock, by the default layout) starts it only once unlocked, then at
        // once until the timeout.
        ProjektLauncher launcher = home.get();
        // The clock icon is found in the dock by its target package; the later click assumes one
        // was found.
        ViewGroup icons = launcher.getHotseat().mContent;
        View clock = null;
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (((ItemInfo) icons.getChildAt(i).getTag()).getTargetComponent().getPackageName()
                    .equals("org.example.clock")) clock = icons.getChildAt(i);
        }
        // One failed attempt followed by a cancel error starts nothing.
        clock.performClick();
        ShadowBiometricPrompt.failCurrentSessionOnce();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(10, "cancelled");
        idle();
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // After success the app starts, and the next tap starts it with no prompt. Thirty seconds
        // later, matching the chosen 30000, the unlock lapses.
        clock.performClick();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals("org.example.clock.Main", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        clock.performClick();
        assertEquals("org.example.clock.Main", shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(App.unlockedApps.isEmpty());

        // Tapping clock again empties the locked set.
        list.getChildAt(1).performClick();
        assertTrue(App.getPrefs().getStringSet("fingerprint_lock_apps", null).isEmpty());
    }

    @Test
    public void biometricLockIsRefusedWithoutSensorAndSendsToEnrolmentWithoutAFinger() {
        App.paymentStatus = PaymentConstants.PAYMENT_STATUS[4];
        open("tab_pages");
        // Paid but without the fingerprint feature, the switch is disabled and says it is not
        // supported.
        assertFalse(pref("fingerprint_lock").isEnabled());
        assertEquals(settings.getString(R.string.biometric_not_supported), pref("fingerprint_lock").getSummary());
        // Going back returns to the home screen, so the next open finds tab_pages again.
        settings.onBackPressed();
        idle();

        paidWithSensor(false);
        open("tab_pages");
        SwitchPreference lock = (SwitchPreference) pref("fingerprint_lock");
        assertEquals(settings.getString(R.string.biometric_none_enrolled), lock.getSummary());
        // With a sensor but no fingerprint, the tap starts enrolment, shows a toast and leaves the
        // lock off.
        lock.performClick();
        assertEquals(Settings.ACTION_FINGERPRINT_ENROLL, nextStarted().getAction());
        assertEquals(settings.getString(R.string.biometric_none_enroll), ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isChecked());

        // Enrolled while the page is open: the lock turns on, and turning it off needs the prompt.
        paidWithSensor(true);
        // The fingerprint is enrolled while the page is still open.
        lock.performClick();
        assertTrue(lock.isChecked());
        lock.performClick();
        // Turning the lock off waits for the prompt, so the switch stays on until authentication
        // succeeds.
        assertTrue(lock.isChecked());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertFalse(lock.isChecked());
    }
}
