/*
 * Reads the device calendar through the CalendarContract content provider, checking READ_CALENDAR
 * before every query. getCalendarNames lists the display names offered for selection. getEvents
 * queries the event instances of the selected names within a time window and caches the list in
 * the object, and getTitle reads the first entry of that list. Each CalendarEvent carries a title,
 * a start and an end, plus its own time formats.
 */
package projekt.launcher.views;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import projekt.launcher.App;

/**
 * The device calendar as the smartspace sees it: the calendar names for the events picker, and
 * the current or upcoming events of the calendars picked there, whose first one fills the second
 * line.
 */
public class SmartspaceCalendar {

    /** Events that start later than this from now are not shown yet. */
    public static final long LOOKAHEAD_MILLIS = 12 * DateUtils.HOUR_IN_MILLIS;

    public Context context;
    /**
     * Null until the first getEvents call; afterwards it holds that call's result for the object's
     * lifetime, even when the list is empty.
     */
    private List<CalendarEvent> events;

    public SmartspaceCalendar(Context context) {
        this.context = context;
    }

    /**
     * The display names of the device's calendars. Empty without READ_CALENDAR, because the
     * settings screen asks for them before the permission is granted.
     */
    public HashSet<String> getCalendarNames() {
        // A set, so calendars that share a display name appear once.
        HashSet<String> names = new HashSet<>();
        if (!hasPermission()) return names;
        Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars.CALENDAR_DISPLAY_NAME}, null, null, null);
        // A null cursor gives the empty set rather than an error.
        if (cursor == null) return names;
        try {
            while (cursor.moveToNext()) names.add(cursor.getString(0));
        } finally {
            cursor.close();
        }
        return names;
    }

    /**
     * Events of the calendars stored in pref_calendar_events_values that are going on now or start
     * within LOOKAHEAD_MILLIS, soonest first. Read once for this object; nothing is picked, nothing
     * is shown.
     */
    public List<CalendarEvent> getEvents() {
        // Because the list is cached, events added later or a permission granted after the first
        // call are seen only through a new SmartspaceCalendar.
        if (events != null) return events;
        events = new ArrayList<>();
        Set<String> calendars = App.getPrefs().getStringSet("pref_calendar_events_values",
                Collections.emptySet());
        // No selected calendars or no permission ends with an empty list, which is still cached.
        if (calendars.isEmpty() || !hasPermission()) return events;

        long now = System.currentTimeMillis();
        Uri.Builder uri = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The two appended ids limit the instances query to the window from now to now plus
        // LOOKAHEAD_MILLIS; instances that overlap the window are returned, so an event that began
        // earlier can be included.
        ContentUris.appendId(uri, now);
        ContentUris.appendId(uri, now + LOOKAHEAD_MILLIS);
        // Only instances that have not ended yet, of the picked calendars; the names are passed
        // as arguments.
        String selection = CalendarContract.Instances.END + " > ? AND "
                + CalendarContract.Instances.CALENDAR_DISPLAY_NAME + " IN ("
                + TextUtils.join(",", Collections.nCopies(calendars.size(), "?")) + ")";
        // The argument order must match the placeholders: now first for END > ?, then one name per
        // ?. Example: two selected calendars give IN (?,?) with the arguments [now, first,
        // second]; the set's iteration order does not matter inside IN.
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(now));
        args.addAll(calendars);
        // Sorted by begin time, so an event already under way comes before one that starts later.
        Cursor cursor = context.getContentResolver().query(uri.build(),
                new String[]{CalendarContract.Instances.TITLE, CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END},
                selection, args.toArray(new String[0]),
                CalendarContract.Instances.BEGIN + " ASC");
        if (cursor == null) return events;
        try {
            while (cursor.moveToNext()) {
                // Columns are read by position in the projection: 0 is the title, 1 the begin and
                // 2 the end, with times in epoch milliseconds.
                events.add(new CalendarEvent(context, cursor.getString(0),
                        new Date(cursor.getLong(1)), new Date(cursor.getLong(2))));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The title of the next event; there must be one. */
    public CharSequence getTitle() {
        // An empty list makes get(0) throw IndexOutOfBoundsException, so check getEvents before
        // calling this.
        return getEvents().get(0).title;
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** One occurrence of an event, with the formats its times are shown in. */
    public static class CalendarEvent {
        public final Context context;
        public final String title;
        public final Date start;
        public final Date end;
        /**
         * Both formats use the default locale as it is when the event is created.
         */
        public final DateFormat timeFormat24 = new SimpleDateFormat("HH:mm", Locale.getDefault());
        public final DateFormat timeFormat12 = new SimpleDateFormat("h:mm a", Locale.getDefault());

        public CalendarEvent(Context context, String title, Date start, Date end) {
            this.context = context;
            this.title = title;
            this.start = start;
            this.end = end;
        }

        public static Date getStart(CalendarEvent event) {
            return event.start;
        }

        public static Date getEnd(CalendarEvent event) {
            return event.end;
        }
    }
}
