/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need. The per-app overrides are this app's own.
 */
package com.android.launcher3;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;

import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.util.ComponentKey;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Icons and labels of the apps, kept in memory. The user's per-app icon and title (set in the
 * edit sheet) are kept in app_icons.db, so they outlast a restart and go into a backup.
 */
public class IconCache {
    public static final String DATABASE_NAME = "app_icons.db";
    /** addCustomInfoToDataBase: store the given parts, or drop them (reset). */
    public static final int UPDATE = 2;
    public static final int RESET = 3;
    /** addCustomInfoToDataBase: the parts, as bits. */
    public static final int TITLE = 1;
    public static final int ICON = 2;

    /** What the launcher shows for one activity. */
    public static class CacheEntry {
        public Bitmap icon;
        public CharSequence title = "";
        /** The user chose an icon for this app (a title of the user's alone is none). */
        public boolean hasCustomIcon;
        /** The chosen icon's pack ("Default": customIconName is a package whose icon is used). */
        public String customIconPackPackageName;
        public String customIconName;
    }

    private final Context mContext;
    private final UserManager mUserManager;
    private final CustomInfoDb mDb;
    /** Gives the icons the launcher shows: the app's own provider (icon packs, custom icons). */
    public final IconProvider mIconProvider;
    private final HashMap<ComponentKey, CacheEntry> mCache = new HashMap<>();
    private Bitmap mDefaultIcon;

    public IconCache(Context context) {
        mContext = context;
        mUserManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        mDb = new CustomInfoDb(context);
        mIconProvider = IconProvider.newInstance(context);
    }

    /** The entry of an activity, loaded on first use; null for no activity. */
    public synchronized CacheEntry getCacheEntry(LauncherActivityInfo info) {
        if (info == null) {
            return null;
        }
        ComponentKey key = new ComponentKey(info.getComponentName(), info.getUser());
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            entry = new CacheEntry();
            entry.title = info.getLabel();
            applyCustomInfo(key, entry);
            // In the cache first: the provider asks for this entry (a custom icon of the user's).
            mCache.put(key, entry);
            if (entry.icon == null) {
                // This stub takes the icon fresh from the provider, at density 0 and with no
                // work-profile badge, and keeps only the user's changes in app_icons.db, while the
                // launcher passes its icon density, badges a work profile's icons, and stores
                // every app's icon and label there so they load without the provider.
                entry.icon = LauncherIcons.createIconBitmap(mIconProvider.getIcon(info, 0, true), mContext);
            }
        }
        return entry;
    }

    /** The entry's icon, or the system's default app icon when there is none. */
    public synchronized Bitmap getNonNullIcon(CacheEntry entry, UserHandle user) {
        if (entry != null && entry.icon != null) {
            return entry.icon;
        }
        // This stub makes one default icon for all users, while the launcher keeps one per user,
        // badged for a work profile.
        if (mDefaultIcon == null) {
            mDefaultIcon = LauncherIcons.createIconBitmap(
                    mContext.getPackageManager().getDefaultActivityIcon(), mContext);
        }
        return mDefaultIcon;
    }

    /**
     * Stores (UPDATE) or drops (RESET) the user's icon and/or title (parts: TITLE, ICON bits) for
     * the item's app. The edit sheet passes (3, 3) to reset, (2, 1) for a new title; the icon-pack
     * popup (2, 2) for a new icon with its pack and drawable name.
     */
    public synchronized void addCustomInfoToDataBase(int action, int parts, Drawable icon,
            ItemInfo info, String title, String iconPackPackageName, String iconName) {
        ComponentKey key = new ComponentKey(info.getTargetComponent(), info.user);
        String[] whereArgs = {key.componentName.flattenToString(),
                String.valueOf(mUserManager.getSerialNumberForUser(key.user))};
        SQLiteDatabase db = mDb.getWritableDatabase();
        ContentValues values = new ContentValues();
        if ((parts & TITLE) != 0) {
            values.put("label", action == RESET ? null : title);
        }
        if ((parts & ICON) != 0) {
            values.put("icon", action == RESET ? null : toPng(icon));
            values.put("iconPackName", action == RESET ? null : iconPackPackageName);
            values.put("iconName", action == RESET ? null : iconName);
        }
        if (db.update(CustomInfoDb.TABLE, values, "componentName=? AND profileId=?", whereArgs) == 0) {
            values.put("componentName", whereArgs[0]);
            values.put("profileId", whereArgs[1]);
            db.insert(CustomInfoDb.TABLE, null, values);
        }
        // A row with nothing left in it is no override any more.
        db.delete(CustomInfoDb.TABLE, "componentName=? AND profileId=? AND label IS NULL"
                + " AND icon IS NULL AND iconName IS NULL", whereArgs);
        // The entry is built again, with the change, when it is next asked for.
        mCache.remove(key);
    }

    /** Forgets the icons and labels of a user's apps, which are made again (a pack may have changed). */
    public synchronized void removeIconsForUser(UserHandle user) {
        mCache.keySet().removeIf(key -> key.user.equals(user));
    }

    /** Forgets every icon and label, and the user's per-app icons and titles. */
    public synchronized void clear() {
        mCache.clear();
        mDb.getWritableDatabase().delete(CustomInfoDb.TABLE, null, null);
    }

    private void applyCustomInfo(ComponentKey key, CacheEntry entry) {
        String[] whereArgs = {key.componentName.flattenToString(),
                String.valueOf(mUserManager.getSerialNumberForUser(key.user))};
        try (Cursor c = mDb.getReadableDatabase().query(CustomInfoDb.TABLE,
                new String[] {"label", "icon", "iconPackName", "iconName"},
                "componentName=? AND profileId=?", whereArgs, null, null, null)) {
            if (!c.moveToFirst()) {
                return;
            }
            // A title alone is no custom icon: the app keeps the provider's (pack) icon.
            entry.hasCustomIcon = !c.isNull(1) || !c.isNull(3);
            if (!c.isNull(0)) {
                entry.title = c.getString(0);
            }
            if (!c.isNull(1)) {
                byte[] png = c.getBlob(1);
                entry.icon = BitmapFactory.decodeByteArray(png, 0, png.length);
            }
            entry.customIconPackPackageName = c.getString(2);
            entry.customIconName = c.getString(3);
        }
    }

    private byte[] toPng(Drawable icon) {
        if (icon == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LauncherIcons.createIconBitmap(icon, mContext).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** app_icons.db: one row per app the user changed. */
    private static class CustomInfoDb extends SQLiteOpenHelper {
        static final String TABLE = "icons";

        CustomInfoDb(Context context) {
            super(context, DATABASE_NAME, null, 1);
            // Opening creates the file, so it is there for a backup from the start.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "componentName TEXT NOT NULL,"
                    + "profileId INTEGER NOT NULL,"
                    + "label TEXT,"
                    + "icon BLOB,"
                    + "iconPackName TEXT,"
                    + "iconName TEXT,"
                    + "PRIMARY KEY (componentName, profileId))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
