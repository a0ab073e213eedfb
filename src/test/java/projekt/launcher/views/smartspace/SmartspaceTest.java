/*
 * Checks the launcher's SmartspaceView: the date line, the next calendar event on two lines,
 * OpenWeatherMap weather, custom colours, clock taps and the long-press popup. setUp runs in
 * order: clear the static launcher state, mark the intro seen, register a CalendarProvider, start
 * a local WeatherServer and point the weather API's base-URL preference at it; tearDown stops the
 * server. Events go in through the content resolver, timed from now, and each test sets
 * preferences before startLauncher, starting it again when permissions change.
 */
package projekt.launcher.views.smartspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.providers.calendar.CalendarProvider;

import openweathermap.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Locale;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.Windows;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.utils.weather.OpenWeatherMapApi;
import projekt.launcher.views.SmartspaceCalendar;

/** The smartspace on the launcher's home screen (H13) and its long-press popup (H8). */
@RunWith(RobolectricTestRunner.class)
public class SmartspaceTest {
    /**
     * One hour in ms; addEvent takes its times as offsets from now.
     */
    private static final long HOUR = 60 * 60 * 1000L;
    private WeatherServer weather;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        // A real CalendarProvider under CalendarContract.AUTHORITY, so calendar URIs from addEvent
        // and the launcher resolve to it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        weather = WeatherServer.start();
        prefs = App.getPrefs();
        // apply() writes to disk later but updates the preferences in memory at once, so the
        // launcher started next already sees the URL.
        prefs.edit().putString(OpenWeatherMapApi.PREF_BASE_URL, weather.baseUrl()).apply();
    }

    @After
    public void tearDown() {
        weather.stop();
    }

    private static SmartspaceView startLauncher() {
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        Windows.show(launcher);
        return launcher.findViewById(R.id.search_container_workspace);
    }

    /** A calendar as a calendar app would add it, with one event from start to end (ms from now). */
    public static void addEvent(String calendar, String title, long start, long end) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar);
        // The insert returns the new calendar's URI, whose last segment is its row id; the event
        // refers to the calendar by it.
        long id = Long.parseLong(context.getContentResolver()
                .insert(CalendarContract.Calendars.CONTENT_URI, values).getLastPathSegment());
        // now is read once, so start HOUR and end 2 * HOUR give an event from one to two hours
        // ahead.
        long now = System.currentTimeMillis();
        values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, id);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DTSTART, now + start);
        values.put(CalendarContract.Events.DTEND, now + end);
        context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
    }

    private static void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
    }

    @Test
    public void homeScreenShowsTheDateLineThenTheNextEventOnTwoLines() {
        // Meeting runs one to two hours ahead, Party half an hour to an hour ahead; only Work is
        // selected, so Meeting is expected though Party comes first.
        addEvent("Work", "Meeting", HOUR, 2 * HOUR);
        addEvent("Birthdays", "Party", HOUR / 2, HOUR);
        prefs.edit().putStringSet("pref_calendar_events_values", Collections.singleton("Work")).apply();
        SmartspaceView smartspace = startLauncher();

        // Without calendar access: the date line; Awareness without location shows no weather.
        assertFalse(smartspace.isTwoLines());
        assertEquals(DateFormat.format(DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEEEMMMd"),
                System.currentTimeMillis()).toString(), smartspace.clock.getText().toString());
        assertEquals(View.GONE, smartspace.titleWeatherContent.getVisibility());

        // Access is granted, then the launcher is started again so the new view is built with it.
        grant(Manifest.permission.READ_CALENDAR);
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        smartspace = startLauncher();
        assertTrue(smartspace.isTwoLines());
        assertEquals("Meeting", smartspace.titleText.getText().toString());
        // The Awareness service is gone: its snapshot fails and the weather stays hidden.
        assertEquals(View.GONE, smartspace.subtitleWeatherContent.getVisibility());
        // The expected subtitle is the first event of a fresh SmartspaceCalendar, its start and
        // end in its 12-hour format joined by " - ".
        SmartspaceCalendar.CalendarEvent event =
                new SmartspaceCalendar(smartspace.getContext()).getEvents().get(0);
        assertEquals(event.timeFormat12.format(event.start) + " - " + event.timeFormat12.format(event.end),
                smartspace.subtitleText.getText().toString());
    }

    @Test
    public void eventsFollowTheSwitchAndShowAllDayOrOnlyUpcoming() {
        grant(Manifest.permission.READ_CALENDAR);
        // Past ended an hour ago, Later starts 13 hours ahead, and Holiday runs from an hour ago
        // to 23 hours ahead, 24 hours in all.
        addEvent("Home", "Past", -2 * HOUR, -HOUR);
        addEvent("Home", "Later", 13 * HOUR, 14 * HOUR);
        addEvent("Home", "Holiday", -HOUR, 23 * HOUR);
        prefs.edit().putStringSet("pref_calendar_events_values", Collections.singleton("Home"))
                .putBoolean("pref_smartspace_show_events", false).apply();
        SmartspaceView smartspace = startLauncher();
        assertFalse(smartspace.isTwoLines());

        // Ended events and those beyond the look-ahead are left out; a day-long one is "All day".
        prefs.edit().putBoolean("pref_smartspace_show_events", true).apply();
        // refresh() re-reads the switch in the same view, with no restart.
        smartspace.refresh();
        assertEquals("Holiday", smartspace.titleText.getText().toString());
        assertEquals("All day", smartspace.subtitleText.getText().toString());
    }

    @Test
    public void openWeatherMapShowsTheTemperatureOfAKnownPlace() throws Exception {
        // A city and Celsius; the answer comes from the local server started in setUp.
        prefs.edit().putString("pref_weather_provider", "use_openweather_map")
                .putString("pref_weather_owm_location", "Paris,FR")
                .putString("pref_temperature_unit", "use_celsius").apply();

        SmartspaceView smartspace = startLauncher();
        // The fetch runs on its own thread and posts the result to the launcher.
        for (int i = 0; i < 250 && smartspace.titleWeatherContent.getVisibility() != View.VISIBLE; i++) {
            // Up to 250 rounds of 20 ms, five seconds at most; each round idles the main looper so
            // a result posted by the fetch thread is applied, and the loop stops once the weather
            // shows.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.VISIBLE, smartspace.titleWeatherContent.getVisibility());
        assertEquals("18°C", smartspace.titleWeatherText.getText().toString());
        assertNotNull(smartspace.titleWeatherIcon.getDrawable());

        smartspace.titleWeatherContent.performClick();
        // The application shadow records the activity started by the weather tap.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("dynact://velour/weather/WeatherActivity", intent.getDataString());
    }

    @Test
    public void weatherFollowsTheUnitAndShowsNothingForAnEmptyOrUnknownPlace() {
        // Provider "disable" at start; each update below is driven directly through
        // updateOwmWeather, after the location is set.
        prefs.edit().putString("pref_weather_provider", "disable").apply();
        SmartspaceView smartspace = startLauncher();

        // Both the empty and the unknown place get no result from fetchWeather, and the weather
        // stays hidden.
        for (String place : new String[] {"", "Atlantis"}) {
            prefs.edit().putString("pref_weather_owm_location", place).apply();
            assertNull(OpenWeatherMapApi.fetchWeather(place));
            SmartspaceView.updateOwmWeather(smartspace);
            assertEquals(View.GONE, smartspace.titleWeatherContent.getVisibility());
        }

        // Fahrenheit is asked for in imperial units and shown as it comes: 295.37 K is 72 °F.
        prefs.edit().putString("pref_weather_owm_location", "new york")
                .putString("pref_temperature_unit", "use_fahrenheit").apply();
        SmartspaceView.updateOwmWeather(smartspace);
        assertEquals("72°F", smartspace.titleWeatherText.getText().toString());
    }

    @Test
    public void customColourAndShadowSettingsApply() {
        prefs.edit().putBoolean("pref_smartspace_color_toggle", true)
                .putInt("pref_smartspace_color", 0xFFFF0000)
                .putBoolean("pref_smartspace_text_shadow", false).apply();
        SmartspaceView smartspace = startLauncher();

        assertEquals(0xFFFF0000, smartspace.clock.getCurrentTextColor());
        // keyShadowColor is compared with the resource id android.R.color.transparent, not a
        // colour value.
        assertEquals(android.R.color.transparent, smartspace.clock.shadowInfo.keyShadowColor);
    }

    @Test
    public void clockTapOpensTheChosenCalendarAppOnly() throws Exception {
        SmartspaceView smartspace = startLauncher();
        smartspace.clock.performClick();
        // With no calendar app chosen, the tap starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A launchable app for the shadow package manager: a component plus a MAIN/LAUNCHER intent
        // filter.
        ComponentName calendar = new ComponentName("org.example.calendar", "org.example.calendar.Main");
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(calendar, launchable);
        // The preference holds only a package name; the tap resolves it to that package's launcher
        // activity.
        prefs.edit().putString("pref_calendar_app", "org.example.calendar").apply();
        smartspace.clock.performClick();
        assertEquals(calendar, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent());
    }

    @Test
    public void longPressShowsThePreferencesShortcutWhichOpensWidgetSettings() {
        SmartspaceView smartspace = startLauncher();
        // The running launcher, taken from the static app state.
        ProjektLauncher launcher = (ProjektLauncher) LauncherAppState.INSTANCE.mLauncher;

        // performLongClick returns true when the press is consumed, here by opening the popup,
        // whose first child is the shortcut.
        assertTrue(smartspace.performLongClick());
        PopupContainerWithArrow popup = PopupContainerWithArrow.getOpen(launcher);
        TextView shortcut = (TextView) popup.getChildAt(0);
        assertEquals("Smartspace settings", shortcut.getText().toString());
        // Only one popup at a time: a second long-press is not consumed.
        assertFalse(smartspace.onLongClick(smartspace));

        // The click starts the settings from the launcher, so the launcher's shadow records it,
        // and then the popup closes.
        shortcut.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("launch_widgets_fragment", false));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }
}
