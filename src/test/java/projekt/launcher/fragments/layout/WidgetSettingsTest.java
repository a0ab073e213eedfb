/*
 * Drives the Widgets settings screen under Robolectric and checks both the stored preferences and
 * the launcher views they control. Each test starts from setUp, which clears the launcher
 * singleton and the static preference owners, registers a calendar provider and brings up a
 * launcher, so that App.getPrefs() and LauncherAppState.INSTANCE are ready. openWidgets then
 * starts SettingsActivity directly on the widgets page, and openSmartspace reaches the smartspace
 * page through the settings search. The pref and dialog helpers read only from what is currently
 * visible or shown, so they must run after idle() has drained the main looper. The unpaid teardown
 * resets static state that the tests change.
 */
package projekt.launcher.fragments.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.providers.calendar.CalendarProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.SearchFragment;
import projekt.launcher.fragments.layout.widgets.Qsb;
import projekt.launcher.fragments.layout.widgets.Smartspace;
import projekt.launcher.payments.PaymentConstants;
import projekt.launcher.views.qsb.HotseatQsbWidget;
import projekt.launcher.views.smartspace.SmartspaceTest;

/** Settings → Widgets: placement (C11), search bar (C12), smartspace (C13) and weather (C14). */
@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clearing the singleton makes the launcher built below create a new app state, so the
        // last test's INSTANCE.mLauncher is this test's launcher and not one left by an earlier
        // test.
        LauncherAppState.INSTANCE = null;
        // preferenceOwners is static and would otherwise carry entries registered by an earlier
        // test's settings into this one.
        SettingsActivity.preferenceOwners.clear();
        // Registers the calendar provider under the calendar authority, so calendar queries made
        // in these tests reach a real provider.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // The launcher is set up before the preferences are read, and it gives the placement test
        // a home screen to inspect.
        Robolectric.buildActivity(ProjektLauncher.class).setup();
        prefs = App.getPrefs();
    }

    private static SettingsActivity openWidgets() {
        // The extra opens the settings on the widgets page rather than the settings home, which
        // the visible-fragment lookups in the tests rely on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("launch_widgets_fragment", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Runs the fragment transaction posted during setup, so getVisibleFragment returns the
        // widgets page.
        idle();
        return settings;
    }

    /** The smartspace page needs Plus: paid, as the billing answer sets it, search opens it. */
    private static Smartspace openSmartspace(SettingsActivity settings) {
        ((App) settings.getApplication()).billing.updatePaymentStatus(PaymentConstants.PAYMENT_STATUS[4]);
        // The search button lives in the action bar's custom view; after idle, the visible
        // fragment is the SearchFragment that the click opened.
        settings.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
        idle();
        SearchFragment search = (SearchFragment) settings.getVisibleFragment();
        search.onQueryTextChange("Weather provider");
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null; measure(0, 0) passes unspecified specs.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        // The first result row for the query opens its page, and the cast expects that page to be
        // the smartspace fragment.
        results.getChildAt(0).performClick();
        idle();
        return (Smartspace) settings.getVisibleFragment();
    }

    @After
    public void unpaid() {
        // Both fields are static and outlive the activities, so they are reset after every test;
        // -1 undoes the paid status that openSmartspace sets through billing.
        App.paymentStatus = -1;
        ProjektLauncher.recreateSettings = false;
    }

    private static void idle() {
        // Drains every task queued on the paused main looper, including the fragment commits and
        // dialog shows that clicks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Preference pref(SettingsActivity settings, String key) {
        // Searches only the visible preference screen, so a key from another page returns null,
        // and the cast fails if the visible fragment is not a PreferenceFragmentCompat.
        return ((PreferenceFragmentCompat) settings.getVisibleFragment()).findPreference(key);
    }

    private static AlertDialog dialog(SettingsActivity settings, String tag) {
        // Finds the DialogFragment by tag and returns its dialog; if idle() has not yet run the
        // show, the lookup is null and the cast throws.
        return (AlertDialog) ((DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void workspaceSearchBarAndDockSearchBarExcludeEachOther() {
        // As a paid period left them: no smartspace on the home screen, no search bars.
        prefs.edit().putBoolean("pref_smartspace", false).putBoolean("pref_show_dock_search_bar", false)
                .putBoolean("pref_show_drawer_search_bar", false).apply();
        // With smartspace and every bar off, both the workspace and dock bars can be turned on,
        // while the google_qsb style entry stays disabled because no bar shows.
        SettingsActivity settings = openWidgets();
        Preference workspaceBar = pref(settings, "pref_show_workspace_search_bar");
        Preference dockBar = pref(settings, "pref_show_dock_search_bar");
        Preference qsb = pref(settings, "google_qsb");
        assertTrue(workspaceBar.isEnabled() && dockBar.isEnabled());
        assertFalse(qsb.isEnabled());

        // Turning the workspace bar on disables the dock bar, so the two never both show, and
        // enables the style entry because a bar now shows.
        workspaceBar.performClick();
        assertTrue(prefs.getBoolean("pref_show_workspace_search_bar", false));
        assertFalse(dockBar.isEnabled());
        assertTrue(qsb.isEnabled());

        // Turning it off again restores the dock bar; the style entry stays disabled until some
        // bar is on, here the drawer's.
        workspaceBar.performClick();
        assertTrue(dockBar.isEnabled());
        assertFalse(qsb.isEnabled());
        pref(settings, "pref_show_drawer_search_bar").performClick();
        assertTrue(qsb.isEnabled());
    }

    @Test
    public void searchBarPreviewRebuildsOnEachChange() {
        SettingsActivity settings = openWidgets();
        // Opens the Qsb page, whose preview container holds a live search bar widget.
        pref(settings, "google_qsb").performClick();
        idle();
        Qsb qsb = (Qsb) settings.getVisibleFragment();
        // Keeping the first widget lets the test prove that a setting change replaces it with a
        // new instance rather than restyling it in place.
        View bar = qsb.qsbWidget;
        assertSame(qsb.previewContainer, bar.getParent());
        assertEquals(View.VISIBLE, qsb.qsbWidget.micIcon.getVisibility());
        assertEquals(0xFF4285F4, gColour(qsb));

        // Toggling the mic switch rebuilds the preview: the new widget differs from the old one
        // and hides its mic icon.
        pref(settings, "pref_show_search_bar_mic").performClick();
        assertNotSame(bar, qsb.qsbWidget);
        assertEquals(View.GONE, qsb.qsbWidget.micIcon.getVisibility());
        // The same rebuild happens for the coloured-G switch, which turns the G tint from
        // 0xFF4285F4 to white.
        pref(settings, "pref_show_search_bar_colored_g").performClick();
        assertEquals(0xFFFFFFFF, gColour(qsb));
    }

    private static int gColour(Qsb qsb) {
        // Reads the G icon as a GradientDrawable and returns the default-state colour of its fill;
        // another drawable type would throw a ClassCastException.
        return ((GradientDrawable) qsb.qsbWidget.gIcon.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void eventsAskForCalendarAccessAndTheChosenCalendarsAreStored() {
        // Adds an event in a calendar named Work, so the calendar picker has a row and the preview
        // has an event to show.
        SmartspaceTest.addEvent("Work", "Meeting", 3600000, 7200000);
        SettingsActivity settings = openWidgets();
        Smartspace smartspace = openSmartspace(settings);
        SwitchPreference events = (SwitchPreference) pref(settings, "pref_smartspace_show_events");
        // Events start off, and the date entry shows in their place.
        assertFalse(events.isChecked());
        assertTrue(pref(settings, "pref_smartspace_show_date").isVisible());

        // Without READ_CALENDAR the click does not turn the switch on; it shows the
        // calendar_access explanation instead.
        events.performClick();
        idle();
        assertFalse(events.isChecked());
        // The dialog's positive button requests the permission under code 13579, and a denied
        // answer leaves the switch off.
        dialog(settings, "calendar_access").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(13579, shadowOf(settings).getLastRequestedPermission().requestCode);
        settings.onRequestPermissionsResult(13579, new String[] {Manifest.permission.READ_CALENDAR},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(events.isChecked());

        // The grant is made on the shadow application as well as reported in the result, so a
        // later permission check agrees with the result.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        settings.onRequestPermissionsResult(13579, new String[] {Manifest.permission.READ_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED});
        // Once granted, the switch is on, the date entry is hidden and the calendar picker
        // appears.
        assertTrue(events.isChecked());
        assertFalse(pref(settings, "pref_smartspace_show_date").isVisible());
        Preference calendars = pref(settings, "pref_calendar_events");
        assertTrue(calendars.isVisible());

        // The picker lists calendars by display name; choosing row 0 stores a one-name set under
        // pref_calendar_events_values.
        calendars.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Work", picker.getListView().getAdapter().getItem(0));
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals(Collections.singleton("Work"), prefs.getStringSet("pref_calendar_events_values", null));
        // The preview now shows the event on two lines.
        assertTrue(smartspace.smartspaceView.isTwoLines());
    }

    @Test
    public void calendarAppChooserStoresPackageAndLabelOrNone() {
        // Installs one calendar app, so the chooser has it at row 1, after the row at 0 that
        // clears the choice.
        Apps.install(RuntimeEnvironment.getApplication(), "Calendar");
        SettingsActivity settings = openWidgets();
        openSmartspace(settings);
        Preference calendarApp = pref(settings, "pref_calendar_app");

        // Row 1 stores the app's package, and its launcher label becomes both the stored name and
        // the summary.
        pickRow(calendarApp, 1);
        assertEquals("org.example.calendar", prefs.getString("pref_calendar_app", null));
        // The summary is the app's label, as the chooser listed it.
        String label = prefs.getString("pref_calendar_app_name", null);
        assertEquals(Utilities.getLauncherItems(settings).get(0).getLabel().toString(), label);
        assertEquals(label, calendarApp.getSummary().toString());

        // Row 0 removes the package key altogether, and the summary falls back to the default
        // text.
        pickRow(calendarApp, 0);
        assertFalse(prefs.contains("pref_calendar_app"));
        assertEquals("The default calendar app opens", calendarApp.getSummary().toString());
    }

    private static void pickRow(Preference calendarApp, int row) {
        calendarApp.performClick();
        // The chooser is built on the launcher's worker thread.
        shadowOf(LauncherModel.sWorkerThread.getLooper()).idle();
        // The main looper runs after the worker's, so the chooser built there is shown before the
        // latest dialog is read.
        idle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row index is passed as both the position and the id of the clicked item.
        chooser.getListView().performItemClick(null, row, row);
        idle();
    }

    @Test
    public void weatherProviderShowsItsOwnEntries() {
        SettingsActivity settings = openWidgets();
        openSmartspace(settings);
        ListPreference provider = (ListPreference) pref(settings, "pref_weather_provider");
        Preference location = pref(settings, "pref_weather_owm_location");
        Preference permission = pref(settings, "pref_location_permission");
        // Awareness without location: the permission entry, and no place to type.
        assertTrue(permission.isVisible());
        assertFalse(location.isVisible());
        // Robolectric's device is en-US.
        assertEquals("use_fahrenheit", ((ListPreference) pref(settings, "pref_temperature_unit")).getValue());

        // callChangeListener runs the page's listener without storing a value, which is enough to
        // swap the location field in and the permission entry out.
        provider.callChangeListener("use_openweather_map");
        assertTrue(location.isVisible());
        assertFalse(permission.isVisible());
        // The location listener shows the typed place as the entry's summary.
        location.callChangeListener("London,UK");
        assertEquals("London,UK", location.getSummary().toString());

        // Back on the awareness provider, the permission entry opens location_access, whose
        // positive button requests under code 2486.
        provider.callChangeListener("use_google_awareness");
        permission.performClick();
        idle();
        dialog(settings, "location_access").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2486, shadowOf(settings).getLastRequestedPermission().requestCode);
        // After fine location is granted and reported, the permission entry hides.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        settings.onRequestPermissionsResult(2486, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(permission.isVisible());
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void fahrenheitIsTheDefaultOnlyInTheUnitedStates() {
        // With the en-GB locale and no network country set, the unit comes from the locale and is
        // celsius.
        assertEquals("use_celsius", WidgetFragment.getTemperatureUnit());
        // The network's country comes before the locale's, whatever its case.
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("us");
        assertEquals("use_fahrenheit", WidgetFragment.getTemperatureUnit());
    }

    @Test
    public void launcherPlacesSmartspaceAndSearchBarsAsTheSwitchesSay() {
        // The settings' defaults: smartspace on the home screen, search bars in dock and drawer.
        Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
        // Under the defaults, the smartspace container sits two levels below the workspace and is
        // visible, the dock holds the search bar widget, and the workspace holds none.
        View smartspace = launcher.findViewById(R.id.search_container_workspace);
        assertSame(launcher.getWorkspace(), smartspace.getParent().getParent());
        assertEquals(View.VISIBLE, smartspace.getVisibility());
        assertTrue(launcher.getHotseat().findViewById(R.id.search_container_hotseat) instanceof HotseatQsbWidget);
        assertNull(launcher.getWorkspace().findViewById(R.id.search_container_hotseat));
        assertEquals(View.VISIBLE, ((AllAppsContainerView) launcher.getAppsView()).mSearchInput.getVisibility());

        // A new launcher is built after the edit, so the placement reflects the changed switches.
        prefs.edit().putBoolean("pref_smartspace", false).putBoolean("pref_show_dock_search_bar", false)
                .putBoolean("pref_show_workspace_search_bar", true)
                .putBoolean("pref_show_drawer_search_bar", false).apply();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        // The smartspace container stays in the layout but is GONE, the search bar widget moves
        // from the dock to the workspace, and the drawer's input hides.
        assertEquals(View.GONE, launcher.findViewById(R.id.search_container_workspace).getVisibility());
        assertNull(launcher.getHotseat().findViewById(R.id.search_container_hotseat));
        assertTrue(launcher.getWorkspace().findViewById(R.id.search_container_hotseat) instanceof HotseatQsbWidget);
        assertEquals(View.GONE, ((AllAppsContainerView) launcher.getAppsView()).mSearchInput.getVisibility());

        // pref_smartspace is still false here, yet with this switch the container becomes a direct
        // child of the hotseat and is visible.
        prefs.edit().putBoolean("pref_show_smartspace_in_dock", true).apply();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        smartspace = launcher.findViewById(R.id.search_container_workspace);
        assertSame(launcher.getHotseat(), smartspace.getParent());
        assertEquals(View.VISIBLE, smartspace.getVisibility());
    }
}
