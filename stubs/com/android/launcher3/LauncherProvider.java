/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.launcher3.LauncherSettings.Favorites;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's database, launcher.db: one favorites row per item on the home screen and in
 * the dock. The backup copies the file as it is.
 */
public class LauncherProvider extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "launcher.db";

    /**
     * This stub is a plain SQLiteOpenHelper opened directly. Launcher3's LauncherProvider is a
     * content provider reached through LauncherSettings URIs.
     */
    public LauncherProvider(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // Opening creates the file, so it is there for a backup from the start.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows here carry no screen or cell position, unlike Launcher3's favorites table, and
        // loadItems returns them in _id order.
        db.execSQL("CREATE TABLE " + Favorites.TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY,"
                + "title TEXT,"
                + "titleAlias TEXT,"
                + "intent TEXT,"
                + "container INTEGER,"
                + "itemType INTEGER,"
                + "iconName TEXT,"
                + "iconPackName TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes one column of one item; the column is one of the table's own names. */
    public void updateItem(long id, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        getWritableDatabase().update(Favorites.TABLE_NAME, values, "_id=?",
                new String[] {String.valueOf(id)});
    }

    /**
     * The items of the home screen and the dock, as stored. An empty database (the first start,
     * or after a reset) first gets the default layout: the first apps in the dock, the rest on
     * the home screen.
     */
    public List<ShortcutInfo> loadItems(List<AppInfo> apps, int dockApps) {
        SQLiteDatabase db = getWritableDatabase();
        // An empty table is filled from the given apps in this stub; Launcher3 loads a default
        // workspace layout resource.
        if (DatabaseUtils.queryNumEntries(db, Favorites.TABLE_NAME) == 0) {
            for (int i = 0; i < apps.size(); i++) {
                ShortcutInfo item = new ShortcutInfo();
                item.intent = apps.get(i).intent;
                item.title = apps.get(i).title;
                item.container = i < dockApps ? Favorites.CONTAINER_HOTSEAT : Favorites.CONTAINER_DESKTOP;
                addItem(item);
            }
        }
        List<ShortcutInfo> items = new ArrayList<>();
        try (Cursor c = db.query(Favorites.TABLE_NAME,
                new String[] {"_id", "titleAlias", "intent", "container", "itemType", "iconName", "iconPackName"},
                "container IN (?, ?) AND intent IS NOT NULL",
                new String[] {String.valueOf(Favorites.CONTAINER_DESKTOP), String.valueOf(Favorites.CONTAINER_HOTSEAT)},
                null, null, "_id")) {
            while (c.moveToNext()) {
                ShortcutInfo item = new ShortcutInfo();
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.intent = Intent.parseUri(c.getString(2), 0);
                item.container = c.getLong(3);
                item.itemType = c.getInt(4);
                item.iconName = c.getString(5);
                item.iconPackPackageName = c.getString(6);
                items.add(item);
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return items;
    }

    /** Empties the home screen: every item is removed. */
    public void clearDb() {
        getWritableDatabase().delete(Favorites.TABLE_NAME, null, null);
    }

    /** Stores a new item on the home screen or in the dock (its container). */
    public void addItem(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title == null ? null : item.title.toString());
        values.put("intent", item.getIntent() == null ? null : item.getIntent().toUri(0));
        values.put("container", item.container);
        values.put("itemType", item.itemType);
        item.id = getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
    }
}
