/*
 * Renders the launcher's header strip: in single-line mode a clock with the current temperature,
 * and in two-line mode the next calendar event's title and time range plus the temperature.
 * refresh picks the mode from calendar permission, preferences and whether any event exists. When
 * the mode changes it swaps the inflated child layout and re-caches the child views through
 * bindViews, then calls bindSingleLine or bindTwoLines. Weather comes either from the Awareness
 * snapshot API through a completion callback, or from an OpenWeatherMap fetch on a new thread that
 * posts back to the launcher activity's UI thread. Preferences read through the shared prefs field
 * control colors, fonts, shadows, weather provider and temperature unit.
 */
package projekt.launcher.views.smartspace;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.awareness.Awareness;
import com.google.android.gms.awareness.snapshot.WeatherResponse;
import com.google.android.gms.awareness.state.Weather;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.popup.SystemShortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.utils.CustomShortcutsUtil;
import projekt.launcher.utils.TypefaceHelper;
import projekt.launcher.utils.weather.OpenWeatherMapApi;
import projekt.launcher.utils.weather.WeatherUtils;
import projekt.launcher.views.SmartspaceCalendar;

/**
 * Acts as its own click, long-click, animator-update and Runnable target. Posting this view to its
 * handler makes run call refresh, and both refresh and pause drop any such pending posts.
 */
public class SmartspaceView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener,
        View.OnClickListener, View.OnLongClickListener, Runnable {

    /**
     * Shared application preferences; every binding step reads its keys on each call, so changed
     * settings take effect on the next refresh.
     */
    public final SharedPreferences prefs = App.getPrefs();

    /**
     * Background drawable applied only in two-line mode; bindSingleLine clears the background with
     * resource id 0.
     */
    public final int backgroundRes;

    /**
     * Child view references are re-fetched by bindViews each time the layout is swapped; views
     * missing from the current layout come back null from findViewById.
     */
    public TextView subtitleText;
    public TextView titleText;

    public TextView subtitleWeatherText;
    public TextView titleWeatherText;

    public View subtitleSeparator;
    public View titleSeparator;

    public ImageView subtitleIcon;
    public ImageView subtitleWeatherIcon;
    public ImageView titleWeatherIcon;

    public ViewGroup smartspaceContent;
    public ViewGroup subtitleWeatherContent;
    public ViewGroup titleWeatherContent;

    /**
     * Opens the calendar app whose package name is stored under pref_calendar_app. With no stored
     * package, or a package that has no launch intent, a tap does nothing. Otherwise the intent is
     * passed to Utilities.launchActivity with a lambda that starts it directly, and an
     * ActivityNotFoundException is swallowed.
     */
    public final View.OnClickListener calendarClickListener = v -> {
        ContentUris.appendId(CalendarContract.CONTENT_URI.buildUpon().appendPath("time"),
                System.currentTimeMillis());
        try {
            PackageManager packageManager = getContext().getPackageManager();
            String calendarName = prefs.getString("pref_calendar_app", null);
            if (calendarName != null) {
                Intent calIntent = packageManager.getLaunchIntentForPackage(calendarName);
                if (calIntent != null) {
                    calIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    Utilities.launchActivity(getContext(), calIntent.getComponent(),
                            () -> getContext().startActivity(calIntent));

                }
            }
        } catch (ActivityNotFoundException ignored) {
        }
    };

    /**
     * Fires a view intent for a fixed weather URI and clears any existing task; if no activity
     * handles it, the exception is swallowed and the tap has no effect.
     */
    public final View.OnClickListener weatherClickListener = v -> {
        Intent weatherIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("dynact://velour/weather/WeatherActivity"));
        weatherIntent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            getContext().startActivity(weatherIntent);
        } catch (ActivityNotFoundException ignored) {
        }
    };

    /**
     * Current layout mode, true while the two-line layout is inflated. It starts false, and only
     * refresh changes it, swapping the layout at the same time.
     */
    public boolean twoLines;

    /**
     * Clock from the current layout; bindSingleLine uses it without a null check, while
     * setClockVisibility tolerates null.
     */
    public IcuDateTextView clock;

    /**
     * Anchor handed to the popup in onLongClick; configured in onFinishInflate.
     */
    public BubbleTextView dummyBubbleTextView;

    /**
     * Bound to the looper of the thread that constructs the view. It cancels posts of this
     * Runnable and retries OpenWeatherMap binding one second later when no launcher activity is
     * registered.
     */
    public final Handler handler = new Handler();

    public SmartspaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.backgroundRes = R.drawable.bg_smartspace;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        bindViews();

        dummyBubbleTextView = findViewById(R.id.dummyBubbleTextView);

        dummyBubbleTextView.setTag(new ItemInfo() {
            @Override
            public ComponentName getTargetComponent() {
                return new ComponentName(getContext(), "");
            }
        });

        dummyBubbleTextView.setContentDescription("");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onLongClick(View v) {
        Launcher launcher = Launcher.getLauncher(getContext());

        if (PopupContainerWithArrow.getOpen(launcher) != null) {
            // There is an open launcher popup already, clear here the focus and do not show.
            dummyBubbleTextView.clearFocus();
            // Returning false leaves the long press unconsumed, and no second popup is built.
            return false;
        }

        // Create menu container
        PopupContainerWithArrow container = (PopupContainerWithArrow) launcher
                .getLayoutInflater()
                .inflate(R.layout.popup_container, launcher.getDragLayer(), false);

        // Preferences shortcut
        List<SystemShortcut> shortcuts = new ArrayList<>(1);
        // The smartspace preferences entry is the only shortcut in the list given to the popup.
        shortcuts.add(new CustomShortcutsUtil.SmartspacePreferencesShortcut());

        // Show options
        container.populateAndShow(dummyBubbleTextView, Collections.emptyList(), Collections.emptyList(), shortcuts);
        return true;
    }

    @Override
    public void run() {
        // Lets the view be posted to a Handler as a Runnable; each run is a full refresh.
        refresh();
    }

    /**
     * Chooses between one-line and two-line mode and rebinds the views. Two lines are chosen only
     * when an event is actually available, which guarantees bindTwoLines can read the first event.
     */
    public final void refresh() {
        SmartspaceCalendar calendar = new SmartspaceCalendar(getContext());
        boolean calendarHasNext;

        // Calendar events count only if READ_CALENDAR is granted, pref_smartspace_show_events is
        // on (its default) and pref_show_smartspace_in_dock is off (its default).
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED &&
                prefs.getBoolean("pref_smartspace_show_events", true) &&
                !prefs.getBoolean("pref_show_smartspace_in_dock", false)) {
            try {
                // Any exception from the calendar query is treated as having no event, so the
                // single-line layout is used.
                calendarHasNext = calendar.getEvents().size() >= 1;
            } catch (Exception e) {
                calendarHasNext = false;
            }
        } else {
            calendarHasNext = false;
        }

        // The layout is replaced only on a mode change. The new layout goes in at the old
        // content's child index, so sibling order is kept. bindViews must run afterwards because
        // every cached child reference still points into the removed layout.
        if (twoLines != calendarHasNext) {
            twoLines = calendarHasNext;

            int index = indexOfChild(smartspaceContent);
            removeView(smartspaceContent);
            addView(LayoutInflater.from(getContext()).inflate(twoLines
                            ? R.layout.smartspace_twolines
                            : R.layout.smartspace_singleline, this, false),
                    index);

            bindViews();
        }
        // Listeners are reattached on every refresh, then the binder for the current mode fills
        // the views.
        setOnClickListener(this);
        setOnLongClickListener(this);
        if (twoLines) bindTwoLines(calendar);
        else bindSingleLine();
        // Cancels any pending post of this view, so a refresh already queued on the handler does
        // not run again right after this one.
        handler.removeCallbacks(this);
    }

    public boolean isTwoLines() {
        return twoLines;
    }

    /**
     * Before Nougat the clock is told about visibility directly, and it is kept hidden while two
     * lines show; on Nougat and later this method does nothing.
     */
    public final void setClockVisibility(boolean isVisible) {
        if (!Utilities.ATLEAST_NOUGAT && clock != null) {
            clock.onVisibilityAggregated(isVisible && !twoLines);
        }
    }

    /**
     * Single-line mode clears the background and wires the clock to open the calendar on tap and
     * show the popup on long press. It then fills the title weather views from the chosen
     * provider. With shadows turned off, both shadow colors of the weather text and the clock are
     * overwritten first.
     */
    public final void bindSingleLine() {
        setBackgroundResource(0);
        clock.setOnClickListener(calendarClickListener);
        clock.setOnLongClickListener(this);
        if (!prefs.getBoolean("pref_smartspace_text_shadow", true)) {
            ((DoubleShadowTextView) titleWeatherText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            clock.shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) titleWeatherText).shadowInfo.keyShadowColor = android.R.color.transparent;
            clock.shadowInfo.keyShadowColor = android.R.color.transparent;
        }
        // Provider defaults to Awareness. The Awareness and OpenWeatherMap paths update the views
        // asynchronously, so this method returns before the temperature appears. The disable case
        // returns at once and leaves the weather views as they are.
        switch (prefs.getString("pref_weather_provider", "use_google_awareness")) {
            case "use_google_awareness":
                // Awareness weather needs fine location. Without it the weather group and its
                // separator are hidden and the method returns early, which also skips the
                // pre-Nougat clock call at the end.
                boolean hasPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

                if (hasPermission) {
                    Awareness.getSnapshotClient(getContext()).getWeather()
                            .addOnCompleteListener(task -> {
                                // Runs when the snapshot completes. A failed task hides the
                                // weather group; a successful one shows it and fills it from the
                                // first reported condition and the temperature in the chosen unit.
                                if (task.isSuccessful()) {
                                    try {
                                        titleSeparator.setVisibility(VISIBLE);
                                        titleWeatherContent.setVisibility(VISIBLE);
                                        titleWeatherContent.setOnClickListener(weatherClickListener);

                                        WeatherResponse response = task.getResult();
                                        Weather weather = response.getWeather();
                                        int condition = weather.getConditions()[0];

                                        String degFormatted;
                                        int degreesTemp;

                                        // Unit defaults to WidgetFragment.getTemperatureUnit(),
                                        // and any value other than use_fahrenheit falls through to
                                        // Celsius. For 21.6 degrees, Math.round gives 22, and
                                        // String.valueOf(22) goes into the unit's format string.
                                        switch (prefs.getString("pref_temperature_unit", WidgetFragment.getTemperatureUnit())) {
                                            case "use_fahrenheit":
                                                degreesTemp = Math.round(weather.getTemperature(Weather.FAHRENHEIT));
                                                degFormatted = getContext()
                                                        .getString(R.string.weather_degrees_fahrenheit);
                                                degFormatted = String.format(degFormatted,
                                                        String.valueOf(degreesTemp));
                                                break;

                                            case "use_celsius":
                                            default:
                                                degreesTemp = Math.round(weather.getTemperature(Weather.CELSIUS));
                                                degFormatted = getContext()
                                                        .getString(R.string.weather_degrees_celsius);
                                                degFormatted = String.format(degFormatted,
                                                        String.valueOf(degreesTemp));
                                                break;
                                        }

                                        Drawable weatherIcon = WeatherUtils.getWeatherIcon(getContext(), condition);

                                        titleWeatherText.setText(degFormatted);
                                        titleWeatherIcon.setImageDrawable(weatherIcon);
                                    } catch (RuntimeException ignored) { }
                                } else {
                                    titleWeatherContent.setVisibility(GONE);
                                    titleSeparator.setVisibility(GONE);
                                }
                            });
                } else {
                    titleWeatherContent.setVisibility(GONE);
                    titleSeparator.setVisibility(GONE);
                    return;
                }
                break;

            case "use_openweather_map":
                // The network fetch runs on a fresh thread to stay off the UI thread;
                // updateOwmWeather posts the view changes back.
                new Thread(() -> updateOwmWeather(SmartspaceView.this)).start();
                break;

            case "disable":
                return;

            default:
                break;
        }
        // Reached for Awareness with permission, for OpenWeatherMap and for unknown provider
        // values; before Nougat it marks the clock visible.
        if (!Utilities.ATLEAST_NOUGAT) clock.onVisibilityAggregated(true);
    }

    /**
     * Runs on a background thread. It fetches JSON for the location saved under
     * pref_weather_owm_location, reads the first weather entry's id and main.temp, formats the
     * temperature, then posts the view update to the launcher activity's UI thread. A null
     * response ends the method silently, and any exception is printed and swallowed.
     */
    public static void updateOwmWeather(SmartspaceView smartspaceView) {
        try {
            // Fetch json data using OpenWeatherMap API
            JSONObject jsonData = OpenWeatherMapApi.fetchWeather(
                    smartspaceView.prefs.getString("pref_weather_owm_location", ""));
            if (jsonData == null) return;

            // Get the json objects
            JSONObject weather = (JSONObject) jsonData.getJSONArray("weather").get(0);
            JSONObject main = jsonData.getJSONObject("main");

            // Get weather type and temperature
            int weatherId = (int) weather.get("id");
            // getDouble reads the temperature whether the JSON number is an integer or a decimal.
            double temperature = main.getDouble("temp");
            String weatherTemperature = "";

            // Format temperature
            switch (smartspaceView.prefs.getString("pref_temperature_unit", WidgetFragment.getTemperatureUnit())) {
                case "use_fahrenheit":
                    weatherTemperature = String.format(smartspaceView.getContext().getString(
                            R.string.weather_degrees_fahrenheit), String.valueOf(
                            Math.round(temperature)));
                    break;
                case "use_celsius":
                    weatherTemperature = String.format(smartspaceView.getContext().getString(
                            R.string.weather_degrees_celsius), String.valueOf(
                            Math.round(temperature - 273)));
                    break;
            }

            // Update weather widgets on UI thread
            String finalWeatherTemperature = weatherTemperature;
            // The launcher activity registered on LauncherAppState is the only route to the UI
            // thread here. When it is null, the whole single-line bind is retried one second later
            // through the handler, which starts a new fetch.
            Activity launcher = LauncherAppState.INSTANCE.mLauncher;
            if (launcher != null)
                launcher.runOnUiThread(() -> {
                    if (!finalWeatherTemperature.isEmpty()) {
                        smartspaceView.titleSeparator.setVisibility(View.VISIBLE);
                        smartspaceView.titleWeatherContent.setVisibility(View.VISIBLE);
                        smartspaceView.titleWeatherContent.setOnClickListener(smartspaceView.weatherClickListener);
                        smartspaceView.titleWeatherText.setText(finalWeatherTemperature);
                        smartspaceView.titleWeatherIcon.setImageDrawable(
                                OpenWeatherMapApi.getWeatherDrawable(smartspaceView.getContext(), weatherId));
                    }
                });
            else
            {
                smartspaceView.handler
                        .postDelayed(() -> smartspaceView.bindSingleLine(), 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-line mode applies the background and shows the first event's title as a single-line
     * marquee with its time range below. It wires title, subtitle and icon to open the calendar on
     * tap and show the popup on long press, then fills the subtitle weather views. Callers must
     * pass a calendar with at least one event, which refresh ensures before choosing this mode.
     */
    public final void bindTwoLines(SmartspaceCalendar calendar) {
        setBackgroundResource(backgroundRes);
        if (!prefs.getBoolean("pref_smartspace_text_shadow", true)) {
            ((DoubleShadowTextView) titleText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleWeatherText).shadowInfo.ambientShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) titleText).shadowInfo.keyShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleText).shadowInfo.keyShadowColor = android.R.color.transparent;
            ((DoubleShadowTextView) subtitleWeatherText).shadowInfo.keyShadowColor = android.R.color.transparent;
        }
        titleText.setText(calendar.getTitle());
        // Marquee scrolling runs only while the view is selected, hence setSelected(true) for
        // titles too long to fit.
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSelected(true);
        titleText.setSingleLine(true);
        String subtitle;
        // Events lasting a day or longer are shown as all-day events
        if ((SmartspaceCalendar.CalendarEvent.getEnd(calendar.getEvents().get(0)).getTime()
                - SmartspaceCalendar.CalendarEvent.getStart(calendar.getEvents().get(0)).getTime())
                / DateUtils.HOUR_IN_MILLIS >= 24) {
            // Integer division of the length in hours decides. An event from 09:00 to 10:30 lasts
            // 5,400,000 ms, which divides to 1 hour, so it is timed. One spanning exactly 24 hours
            // gives 24 and shows as all day, while 23 hours 59 minutes still divides to 23.
            subtitle = calendar.context.getString(R.string.smartspace_all_day);
        } else {
            // Start and end times use the 24-hour or 12-hour pattern according to the device
            // setting, joined with " - ".
            SmartspaceCalendar.CalendarEvent startEvent = calendar.getEvents().get(0);
            String startTime = (DateFormat.is24HourFormat(startEvent.context)
                    ? startEvent.timeFormat24 : startEvent.timeFormat12).format(startEvent.start.getTime());
            SmartspaceCalendar.CalendarEvent endEvent = calendar.getEvents().get(0);
            subtitle = startTime + " - " + (DateFormat.is24HourFormat(endEvent.context)
                    ? endEvent.timeFormat24 : endEvent.timeFormat12).format(endEvent.end.getTime());
        }
        subtitleText.setText(subtitle);
        subtitleIcon.setImageDrawable(getContext().getDrawable(R.drawable.smartspace_calendar));
        titleText.setOnLongClickListener(this);
        subtitleText.setOnLongClickListener(this);
        subtitleIcon.setOnLongClickListener(this);
        titleText.setOnClickListener(calendarClickListener);
        subtitleText.setOnClickListener(calendarClickListener);
        subtitleIcon.setOnClickListener(calendarClickListener);
        // Same provider switch as the single-line path, but it targets the subtitle weather views
        // and also wires their long press to the popup. There is no early return here, and disable
        // or unknown values leave the weather views untouched.
        switch (prefs.getString("pref_weather_provider", "use_google_awareness")) {
            case "use_google_awareness":
                boolean hasPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED;

                if (hasPermission) {
                    Awareness.getSnapshotClient(getContext()).getWeather()
                            .addOnCompleteListener(task -> {
                                if (task.isSuccessful()) {
                                    try {
                                        subtitleSeparator.setVisibility(VISIBLE);
                                        subtitleWeatherContent.setVisibility(VISIBLE);
                                        subtitleWeatherContent.setOnClickListener(weatherClickListener);
                                        subtitleWeatherContent.setOnLongClickListener(this);

                                        WeatherResponse response = task.getResult();
                                        Weather weather = response.getWeather();
                                        int condition = weather.getConditions()[0];

                                        String degFormatted;
                                        int degreesTemp;

                                        switch (prefs.getString("pref_temperature_unit", WidgetFragment.getTemperatureUnit())) {
                                            case "use_fahrenheit":
                                                degreesTemp = Math.round(weather.getTemperature(Weather.FAHRENHEIT));
                                                degFormatted = getContext()
                                                        .getString(R.string.weather_degrees_fahrenheit);
                                                degFormatted = String.format(degFormatted,
                                                        String.valueOf(degreesTemp));
                                                break;

                                            case "use_celsius":
                                            default:
                                                degreesTemp = Math.round(weather.getTemperature(Weather.CELSIUS));
                                                degFormatted = getContext()
                                                        .getString(R.string.weather_degrees_celsius);
                                                degFormatted = String.format(degFormatted,
                                                        String.valueOf(degreesTemp));
                                                break;
                                        }

                                        Drawable weatherIcon = WeatherUtils.getWeatherIcon(getContext(), condition);

                                        subtitleWeatherText.setText(degFormatted);
                                        subtitleWeatherIcon.setImageDrawable(weatherIcon);
                                    } catch (RuntimeException ignored) { }
                                } else {
                                    subtitleWeatherContent.setVisibility(GONE);
                                    subtitleSeparator.setVisibility(GONE);
                                }
                            });
                } else {
                    subtitleWeatherContent.setVisibility(GONE);
                    subtitleSeparator.setVisibility(GONE);
                }
                break;

            case "use_openweather_map":
                // Inline version of the OpenWeatherMap fetch for the subtitle views, with the same
                // parsing and unit handling as updateOwmWeather. It reads the temperature by
                // parsing its string form, and JSON parsing errors are printed.
                new Thread(() -> {
                    try {
                        // Fetch json data using OpenWeatherMap API
                        JSONObject jsonData = OpenWeatherMapApi.fetchWeather(
                                SmartspaceView.this.prefs.
                                        getString("pref_weather_owm_location", ""));
                        if (jsonData == null) return;

                        // Get the json objects
                        JSONObject weather = (JSONObject) jsonData.getJSONArray("weather").get(0);
                        JSONObject main = jsonData.getJSONObject("main");

                        // Get weather type and temperature
                        int weatherId = (int) weather.get("id");
                        double temperature = Double.parseDouble(
                                String.valueOf(main.get("temp")));
                        String weatherTemperature = "";

                        // Format temperature
                        switch (SmartspaceView.this.prefs.getString("pref_temperature_unit", WidgetFragment.getTemperatureUnit())) {
                            case "use_fahrenheit":
                                weatherTemperature = String.format(SmartspaceView.this.getContext()
                                        .getString(R.string.weather_degrees_fahrenheit), String.valueOf(
                                        Math.round(temperature)));
                                break;
                            case "use_celsius":
                                weatherTemperature = String.format(SmartspaceView.this.getContext()
                                        .getString(R.string.weather_degrees_celsius), String.valueOf(
                                        Math.round(temperature - 273)));
                                break;
                        }

                        // Update weather widgets on UI thread
                        String finalWeatherTemperature = weatherTemperature;
                        Activity launcher = LauncherAppState.INSTANCE.mLauncher;
                        if (launcher != null)
                            launcher.runOnUiThread(() -> {
                                if (!finalWeatherTemperature.isEmpty()) {
                                    SmartspaceView.this.subtitleSeparator.setVisibility(View.VISIBLE);
                                    SmartspaceView.this.subtitleWeatherContent.setVisibility(View.VISIBLE);
                                    SmartspaceView.this.subtitleWeatherContent.setOnClickListener(SmartspaceView.this.weatherClickListener);
                                    SmartspaceView.this.subtitleWeatherContent.setOnLongClickListener(SmartspaceView.this);
                                    SmartspaceView.this.subtitleWeatherText.setText(finalWeatherTemperature);
                                    SmartspaceView.this.subtitleWeatherIcon.setImageDrawable(
                                            OpenWeatherMapApi.getWeatherDrawable(SmartspaceView.this.getContext(), weatherId));
                                }
                            });
                        else
                        {
                            // Without a launcher activity, the two-line bind is rerun a second
                            // later with the same calendar object, starting a new fetch.
                            SmartspaceView.this.handler
                                    .postDelayed(() -> SmartspaceView.this.bindTwoLines(calendar), 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }).start();
                break;

            case "disable":
            default:
                break;
        }
    }

    /**
     * Looks up every child by id in whichever layout is currently inflated, then applies the
     * optional color and font preferences to the views that exist.
     */
    public final void bindViews() {
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        subtitleIcon = findViewById(R.id.subtitle_icon);
        titleWeatherIcon = findViewById(R.id.title_weather_icon);
        subtitleWeatherIcon = findViewById(R.id.subtitle_weather_icon);
        smartspaceContent = findViewById(R.id.smartspace_content);
        titleWeatherContent = findViewById(R.id.title_weather_content);
        subtitleWeatherContent = findViewById(R.id.subtitle_weather_content);
        titleWeatherText = findViewById(R.id.title_weather_text);
        subtitleWeatherText = findViewById(R.id.subtitle_weather_text);
        // The clock is told it is hidden before its reference is replaced, and the new one is told
        // it is visible. After a layout swap this stops the old clock and starts the new one; both
        // calls act only before Nougat.
        setClockVisibility(false);
        clock = findViewById(R.id.clock);
        setClockVisibility(true);
        titleSeparator = findViewById(R.id.title_sep);
        subtitleSeparator = findViewById(R.id.subtitle_sep);

        // Utilities
        boolean smartspaceColorToggle = prefs.getBoolean("pref_smartspace_color_toggle", false);
        if (smartspaceColorToggle) {
            setCustomColor(titleText, subtitleText, titleWeatherText,
                    subtitleWeatherText, clock, titleSeparator, subtitleSeparator);
        }

        boolean smartspaceFontToggle = prefs.getBoolean("pref_smartspace_font", false);
        // The custom font is applied when pref_smartspace_font is false, which is its default.
        if (!smartspaceFontToggle) {
            setCustomFont(titleText, subtitleText, titleWeatherText,
                    subtitleWeatherText, clock);
        }
    }

    /**
     * Cancels queued refreshes and hides the clock. resume refreshes before showing it again, so
     * the clock is shown in the freshly chosen layout.
     */
    public void pause() {
        handler.removeCallbacks(this);
        setClockVisibility(false);
    }

    public void resume() {
        refresh();
        setClockVisibility(true);
    }

    /* Padding is always forced to zero */
    @Override
    public void setPadding(int l, int t, int r, int b) {
        super.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        invalidate();
    }

    /* Helper methods */
    public final void setCustomColor(View... views) {
        int color = prefs.getInt("pref_smartspace_color", Color.WHITE);
        if (color != Color.WHITE) {
            for (View view : views) {
                if (view != null) {
                    if (view instanceof TextView) {
                        ((TextView)view).setTextColor(color);
                    } else {
                        view.setBackgroundColor(color);
                    }
                }
            }
        }
    }

    /**
     * Starts from the bundled regular font asset and replaces it with the typeface loaded from
     * pref_font_path when that path is non-empty. The result goes to every non-null text view
     * passed in.
     */
    public final void setCustomFont(TextView... views) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/GoogleSans-Regular.ttf");

        if (!TextUtils.isEmpty(prefs.getString("pref_font_path", "")))
            typeface = TypefaceHelper.loadTypeface(getContext(), prefs.getString("pref_font_path", ""), true);

        for (TextView view : views) {
            if (view != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
