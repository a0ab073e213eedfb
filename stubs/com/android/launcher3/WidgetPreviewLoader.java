/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cache of widget previews, widgetpreviews.db. The stand-in shows no widget list, so the
 * table stays empty; the file is there because the backup copies it with the other databases.
 */
public class WidgetPreviewLoader extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "widgetpreviews.db";

    public WidgetPreviewLoader(Context context) {
        super(context, DATABASE_NAME, null, 1);
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE shortcut_and_widget_previews ("
                + "componentName TEXT NOT NULL,"
                + "profileId INTEGER NOT NULL,"
                + "size TEXT NOT NULL,"
                + "preview_bitmap BLOB,"
                + "PRIMARY KEY (componentName, profileId, size))");
    }

    /**
     * Empty in this stub, whereas Launcher3's preview cache clears its table when the database
     * version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
