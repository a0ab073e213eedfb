/*
 * Stand-in for Android's calendar provider (authority com.android.calendar), which Robolectric
 * lacks: calendars, their one-off events and the event instances in a time range, kept in an
 * in-memory database. Runs and tests register it with Robolectric.setupContentProvider.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

/**
 * Calendars (display name) and events (calendar, title, start, end) are inserted as a calendar
 * app would; instances/when/begin/end answers the events that overlap the range, with their
 * calendar's name.
 */
public class CalendarProvider extends ContentProvider {
    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null name keeps the database in memory: each run starts with no calendars.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE Calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
                // Only these columns exist, so an insert carrying another Events column, such as
                // eventTimezone, fails and gives an id of -1. Nothing requires dtstart or a time
                // zone here, while Android's provider accepts those columns and requires them.
                db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY, calendar_id INTEGER,"
                        + " title TEXT, dtstart INTEGER, dtend INTEGER)");
                db.execSQL("CREATE VIEW Instances AS SELECT Events._id AS _id, Events._id AS event_id,"
                        + " title, dtstart AS begin, dtend AS end, calendar_id, calendar_displayName"
                        + " FROM Events JOIN Calendars ON calendar_id = Calendars._id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                return db.query("Calendars", projection, selection, selectionArgs, null, null, sortOrder);
            case EVENTS:
                return db.query("Events", projection, selection, selectionArgs, null, null, sortOrder);
            case INSTANCES:
                // An instance overlaps [begin, end) of the uri; the caller's selection narrows it.
                String range = "begin < ? AND end > ?";
                String[] args = {uri.getPathSegments().get(3), uri.getPathSegments().get(2)};
                if (!TextUtils.isEmpty(selection)) {
                    range += " AND (" + selection + ")";
                    if (selectionArgs != null) {
                        String[] all = new String[2 + selectionArgs.length];
                        System.arraycopy(args, 0, all, 0, 2);
                        System.arraycopy(selectionArgs, 0, all, 2, selectionArgs.length);
                        args = all;
                    }
                }
                return db.query("Instances", projection, range, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        switch (MATCHER.match(uri)) {
            case CALENDARS:
                table = "Calendars";
                break;
            case EVENTS:
                table = "Events";
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's calendar provider updates rows here, but this stub throws for every uri.
        throw new UnsupportedOperationException("Not needed by the smartspace");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Android's calendar provider deletes rows here, but this stub throws for every uri.
        throw new UnsupportedOperationException("Not needed by the smartspace");
    }

    @Override
    public String getType(Uri uri) {
        // Android's provider returns the MIME type of calendars, events or instances, but this
        // stub answers null for every uri.
        return null;
    }
}
