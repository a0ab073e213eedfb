/*
 * Settings screen for the workspace smartspace widget, with its preview provided by the base
 * fragment. onCreatePreferences wires every entry: time and date switches that exclude each other,
 * weather entries whose visibility follows the provider and location permission, a calendar
 * multi-select, an events switch gated on calendar permission, and a calendar app picker built on
 * the launcher's worker thread. Permission prompts go through two dialog fragments whose request
 * codes, 2486 and 13579, are handled in onRequestPermissionsResult. The fragment registers itself
 * for preference changes last, so later writes to the watched keys rebuild the preview.
 */
package projekt.launcher.fragments.layout.widgets;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.LooperExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.utils.AllAppsDialogAdapter;
import projekt.launcher.views.SmartspaceCalendar;

public class Smartspace extends BaseWidgetPreviewFragment {

    public SharedPreferences appPrefs;
    /**
     * Host activity, used as the context for permission checks and dialogs and to post work back
     * to the UI thread.
     */
    public SettingsActivity settingsActivity;
    /**
     * Loaded once when the preferences are created; the calendar app picker lists these entries.
     */
    public List<LauncherActivityInfo> launcherApps;
    public ListPreference weatherProviderPref;
    public Preference weatherLocationPref;
    public Preference locationPermissionPref;
    public Preference calendarAppPref;
    /**
     * Shown before the picker is built on the worker thread and dismissed by
     * BackgroundedCalendarDialog.
     */
    public ProgressDialog loadingDialog;
    /**
     * May hold null names, which the picker drops; refreshed when the events switch turns on or
     * calendar permission is granted.
     */
    public HashSet<String> calendarNames;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.widget_smartspace_preferences);
        settingsActivity = (SettingsActivity) getActivity();
        appPrefs = App.getPrefs();

        launcherApps = Utilities.getLauncherItems(settingsActivity);

        ListPreference temperaturePref = (ListPreference) findPreference("pref_temperature_unit");
        // An empty unit falls back to the default from WidgetFragment, so the list always shows a
        // selection.
        if (TextUtils.isEmpty(temperaturePref.getValue())) {
            temperaturePref.setValue(WidgetFragment.getTemperatureUnit());
        }
        SwitchPreference smartspaceShowTime = (SwitchPreference) findPreference(
                "pref_smartspace_show_time");
        SwitchPreference smartspaceShowDate = (SwitchPreference) findPreference(
                "pref_smartspace_show_date");
        // The click listener sees the state after the toggle; turning time on while date is on
        // unchecks date and writes its key false, and the date listener below mirrors this.
        smartspaceShowTime.setOnPreferenceClickListener(preference -> {
            if (smartspaceShowTime.isChecked()) {
                smartspaceShowDate.setChecked(false);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("pref_smartspace_show_date", false);
                editor.apply();
            }
            return false;
        });
        smartspaceShowDate.setOnPreferenceClickListener(preference -> {
            if (smartspaceShowDate.isChecked()) {
                smartspaceShowTime.setChecked(false);
                SharedPreferences.Editor editor = appPrefs.edit();
                editor.putBoolean("pref_smartspace_show_time", false);
                editor.apply();
            }
            return false;
        });
        weatherLocationPref = findPreference("pref_weather_owm_location");
        weatherLocationPref.setSummary((CharSequence)
                appPrefs.getString("pref_weather_owm_location", ""));

        // Visibility is set again by updateWeatherVisibility below, using the same provider rule.
        weatherLocationPref.setVisible(appPrefs.getString("pref_weather_provider", "use_google_awareness")
                .equals("use_openweather_map"));
        // Returns true so the typed location is saved and shown at once as the summary.
        weatherLocationPref.setOnPreferenceChangeListener(Smartspace::updateSummary);

        locationPermissionPref = findPreference("pref_location_permission");

        locationPermissionPref.setOnPreferenceClickListener(preference -> {
            // The prompt only appears while fine location is not granted; otherwise the click does
            // nothing.
            if (ContextCompat.checkSelfPermission(
                    settingsActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new WeatherLocationAccessConfirmation().show(getFragmentManager(), "location_access");
            }
            return false;
        });
        weatherProviderPref = (ListPreference) findPreference("pref_weather_provider");

        updateWeatherVisibility(appPrefs.getString("pref_weather_provider",
                "use_google_awareness"));

        // Visibility uses newValue because the stored provider still holds the old value when this
        // listener runs.
        weatherProviderPref.setOnPreferenceChangeListener((preference, newValue) -> {
            updateWeatherVisibility((String) newValue);
            return true;
        });

        Preference calendarEventsPref = findPreference("pref_calendar_events");
        SmartspaceCalendar calendar =
                new SmartspaceCalendar(settingsActivity);
        // Read once here; the picker below reuses this set until the events switch or a permission
        // grant refreshes it.
        calendarNames = calendar.getCalendarNames();
        calendarEventsPref.setOnPreferenceClickListener(preference -> {
            List<String> calendarNameList = new ArrayList<>();
            for (String calendarName : calendarNames) {
                if (calendarName != null) {
                    calendarNameList.add(calendarName);
                }
            }
            // Dialog item index i maps to calendars[i], and the listener relies on this to resolve
            // which.
            final String[] calendars = calendarNameList
                    .toArray(new String[calendarNameList.size()]);
            final Set<String> selected =
                    appPrefs.getStringSet("pref_calendar_events_values",
                            new HashSet<>());
            // Example: with calendars {A, B} and a saved set {B}, the dialog opens with only B
            // checked.
            final boolean[] eventsWatched = new boolean[calendars.length];
            for (int i = 0; i < calendars.length; i++) {
                eventsWatched[i] = selected.contains(calendars[i]);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
            String title = getResources().getString(R.string.smartspace_events_picker_label);
            builder.setTitle(title);
            DialogInterface.OnMultiChoiceClickListener choiceListener =
                    (dialogInterface, which, isChecked) -> {
                        // Each toggle removes the key and then writes the whole set back; the base
                        // listens for this key and resizes the preview.
                        appPrefs.edit().remove("pref_calendar_events_values").apply();
                        if (isChecked) {
                            selected.add(calendars[which]);
                        } else {
                            selected.remove(calendars[which]);
                        }
                        appPrefs.edit().putStringSet
                                ("pref_calendar_events_values", selected).apply();
                    };
            builder.setMultiChoiceItems(calendars, eventsWatched, choiceListener);
            builder.setPositiveButton(android.R.string.ok,
                    (dialogInterface, which) -> dialogInterface.dismiss());
            builder.create().show();
            return false;
        });

        SwitchPreference smartspaceShowEvents = (SwitchPreference) findPreference(
                "pref_smartspace_show_events");
        // Shows on only if the stored value (default true) is set and READ_CALENDAR is granted, so
        // a stored true without permission appears off.
        smartspaceShowEvents.setChecked(
                appPrefs.getBoolean("pref_smartspace_show_events",
                        true) && ContextCompat.checkSelfPermission(settingsActivity,
                        Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
        // With permission the change is accepted, time and date hide while events show, and the
        // calendar entry shows only if some calendar exists; without permission the change is
        // refused and the access prompt opens.
        smartspaceShowEvents.setOnPreferenceChangeListener((preference, newValue) -> {
            if (ContextCompat.checkSelfPermission(settingsActivity, Manifest.permission.READ_CALENDAR)
                    == PackageManager.PERMISSION_GRANTED) {
                boolean showEvents = (boolean) newValue;
                smartspaceShowTime.setVisible(!showEvents);
                smartspaceShowDate.setVisible(!showEvents);
                calendarNames = calendar.getCalendarNames();
                calendarEventsPref.setVisible(showEvents && calendarNames.size() > 0);
                return true;
            }
            new CalendarAccessConfirmation().show(getFragmentManager(), "calendar_access");
            return false;
        });
        // Initial visibility follows the same rule the listener applies.
        smartspaceShowTime.setVisible(!smartspaceShowEvents.isChecked());
        smartspaceShowDate.setVisible(!smartspaceShowEvents.isChecked());
        calendarEventsPref.setVisible(smartspaceShowEvents.isChecked() && calendarNames.size() > 0);

        calendarAppPref = findPreference("pref_calendar_app");
        // Opens a loading dialog that cannot be cancelled, then builds the picker on the worker
        // looper so loading the app list does not block the UI thread.
        calendarAppPref.setOnPreferenceClickListener(preference -> {
            loadingDialog = new ProgressDialog(settingsActivity);
            loadingDialog.setMessage(getResources().getString(R.string.backgrounded_dialog_loading));
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            new LooperExecutor(LauncherModel.sWorkerThread.getLooper())
                    .execute(new BackgroundedCalendarDialog());
            return true;
        });

        // Falls back to the default summary string until an app has been picked.
        calendarAppPref.setSummary((CharSequence) appPrefs.getString("pref_calendar_app_name",
                getResources().getString(R.string.calendar_to_launch_summary)));

        // Registered after the setup writes above, such as the default temperature unit, so those
        // writes do not trigger a preview rebuild.
        appPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * The permission entry shows only for the awareness provider while fine location is denied.
     * The location entry shows only for OpenWeatherMap. provider must be non-null.
     */
    public final void updateWeatherVisibility(String provider) {
        locationPermissionPref.setVisible(provider.equals("use_google_awareness") &&
                ContextCompat.checkSelfPermission(
                        settingsActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED);
        weatherLocationPref.setVisible(provider.equals("use_openweather_map"));
    }

    /**
     * Runs on the worker thread; a picked entry stores both its package name and its label, and a
     * null entry stores a null package and the default summary.
     */
    public final void showCalendarAppPicker(final Preference preference, Context context) {
        final AllAppsDialogAdapter adapter = new AllAppsDialogAdapter(
                context, launcherApps, "pref_calendar_app");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            LauncherActivityInfo info = adapter.apps.get(which);
            String packageName = info == null ? null :
                    info.getApplicationInfo().packageName;
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putString("pref_calendar_app", packageName);
            editor.apply();
            String calendarSummary = packageName == null ?
                    getResources().getString(R.string.calendar_to_launch_summary) :
                    info.getLabel().toString();
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.putString("pref_calendar_app_name", calendarSummary);
            prefsEditor.apply();
            settingsActivity.runOnUiThread(() -> preference.setSummary((CharSequence) calendarSummary));
        };
        builder.setAdapter(adapter, listener);
        // Built on the worker thread that runs this; a dialog is shown on the UI thread.
        settingsActivity.runOnUiThread(() -> builder.create().show());
    }

    /**
     * Used as a method reference; a non-String value would fail the cast.
     */
    public static boolean updateSummary(Preference preference, Object newValue) {
        preference.setSummary((String) newValue);
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean permissionGranted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case 2486:
                if (permissionGranted) {
                    if (weatherProviderPref != null) {
                        // Recomputes both weather entries, then hides the permission entry, since
                        // the permission is now held.
                        updateWeatherVisibility(
                                appPrefs.getString("pref_weather_provider", "use_google_awareness"));
                    }
                    if (locationPermissionPref != null) {
                        locationPermissionPref.setVisible(false);
                    }
                }
                break;
            // setChecked does not invoke the switch's change listener, so the visibility that
            // listener would set is applied here directly.
            case 13579:
                if (permissionGranted) {
                    findPreference("pref_smartspace_show_time").setVisible(false);
                    findPreference("pref_smartspace_show_date").setVisible(false);
                    SmartspaceCalendar calendar = new SmartspaceCalendar(settingsActivity);
                    calendarNames = calendar.getCalendarNames();
                    findPreference("pref_calendar_events")
                            .setVisible(calendarNames.size() > 0);
                    ((SwitchPreference) findPreference(
                            "pref_smartspace_show_events")).setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle args) {
        if (args == null) {
            args = new Bundle();
        }
        // Any value other than "class_qsb" makes the base inflate the smartspace layout.
        args.putString("bundle_extending_class", "class_smartspace");
        super.onCreate(args);
    }

    /**
     * Its positive button requests READ_CALENDAR with code 13579, which must match the case in
     * onRequestPermissionsResult.
     */
    public static class CalendarAccessConfirmation extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            String message = context.getString(R.string.msg_missing_calendar_access,
                    context.getString(R.string.derived_app_name));
            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(context);
            promptBuilder.setTitle(R.string.title_missing_calendar_access);
            promptBuilder.setMessage(message);
            // A null listener means cancel only closes the dialog.
            promptBuilder.setNegativeButton(android.R.string.cancel, null);
            promptBuilder.setPositiveButton(R.string.title_change_settings, this);
            return promptBuilder.create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.READ_CALENDAR}, 13579);
        }
    }

    /**
     * Its positive button requests fine location with code 2486, which must match the case in
     * onRequestPermissionsResult.
     */
    public static class WeatherLocationAccessConfirmation extends DialogFragment
            implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            String message = context.getString(R.string.msg_missing_location_access,
                    context.getString(R.string.derived_app_name));
            AlertDialog.Builder promptBuilder = new AlertDialog.Builder(context);
            promptBuilder.setTitle(R.string.title_missing_location_access);
            promptBuilder.setMessage(message);
            promptBuilder.setNegativeButton(android.R.string.cancel, null);
            promptBuilder.setPositiveButton(R.string.title_change_settings, this);

            return promptBuilder.create();
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            ActivityCompat.requestPermissions(getActivity(), new String[]
                    {Manifest.permission.ACCESS_FINE_LOCATION}, 2486);
        }
    }

    /**
     * Posts the picker to the UI thread first, then dismisses the loading dialog.
     */
    private class BackgroundedCalendarDialog implements Runnable {

        @Override
        public void run() {
            showCalendarAppPicker(calendarAppPref, settingsActivity);
            loadingDialog.dismiss();
        }
    }
}
