/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.launcher3.LauncherSettings.Favorites;

/**
 * The home screen's database, launcher.db: one favorites row per item on the home screen and in
 * the dock. The backup copies the file as it is.
 */
public class LauncherProvider extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "launcher.db";

    public LauncherProvider(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // Opening creates the file, so it is there for a backup from the start.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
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
     * The home-screen item of an app of the drawer, read from its row; an app not yet on the home
     * screen gets a row first, as a newly installed app lands on the home screen.
     */
    public ShortcutInfo getOrAddItem(AppInfo app) {
        String intent = app.intent.toUri(0);
        SQLiteDatabase db = getWritableDatabase();
        ShortcutInfo item = new ShortcutInfo();
        item.intent = app.intent;
        item.user = app.user;
        try (Cursor c = db.query(Favorites.TABLE_NAME,
                new String[] {"_id", "titleAlias", "container", "iconName", "iconPackName"},
                "intent=?", new String[] {intent}, null, null, null)) {
            if (c.moveToFirst()) {
                item.id = c.getLong(0);
                item.title = c.getString(1);
                item.container = c.getLong(2);
                item.iconName = c.getString(3);
                item.iconPackPackageName = c.getString(4);
                return item;
            }
        }
        item.title = app.title;
        item.container = Favorites.CONTAINER_DESKTOP;
        item.itemType = Favorites.ITEM_TYPE_APPLICATION;
        addItem(item);
        return item;
    }

    /** Empties the home screen: every item is removed. */
    public void clearDb() {
        getWritableDatabase().delete(Favorites.TABLE_NAME, null, null);
    }

    /** Stores a new item on the home screen. */
    public void addItem(ItemInfo item) {
        ContentValues values = new ContentValues();
        values.put("title", item.title == null ? null : item.title.toString());
        values.put("intent", item.getIntent() == null ? null : item.getIntent().toUri(0));
        values.put("container", item.container);
        values.put("itemType", item.itemType);
        item.id = getWritableDatabase().insert(Favorites.TABLE_NAME, null, values);
    }
}
