/*
 * Reads and restores zip backups by streaming through them. openArchive opens a path or URI;
 * openEntry walks to one entry and returns the stream positioned there; containsEntry and
 * readBitmap close it after a single test or decode. restoreBackup makes one pass over all
 * entries: it writes the wallpaper, replaces the preferences through restorePreferences and
 * overwrites the databases, each only when its flag is set. finishRestore then restarts the
 * launcher on the main thread so the restored data is loaded.
 */
package projekt.launcher.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Xml;

import com.android.launcher3.Utilities;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import projekt.launcher.App;

/**
 * Reads and restores the backups BackupActivity writes: a zip archive holding some of
 * launcher.db, app_icons.db, widgetpreviews.db (the home screen), projekt.launcher_preferences.xml
 * (the settings), wallpaper.png and, always, preview.png (a screenshot of the home screen).
 * An archive is given as a file path or, when it was opened from another app, as a URI string.
 */
public class BackupResetUtils {

    /**
     * The app's database of that name. Static and without a context, as BackupActivity calls it.
     */
    public static File getDatabaseFile(String dbName) {
        // getDatabasePath joins the app's database directory and the name; the file need not
        // exist.
        return App.instance.get().getDatabasePath(dbName);
    }

    /**
     * Whether the backup holds the entry. A file without any zip entry throws ZipException.
     */
    public static boolean containsEntry(String archivePath, String entryName) throws IOException {
        // openEntry returns null for a missing entry; try-with-resources skips closing a null
        // resource and closes a found stream.
        try (ZipInputStream zip = openEntry(archivePath, entryName)) {
            return zip != null;
        }
    }

    /**
     * The same test as containsEntry, as RestoreActivity calls it.
     */
    public static boolean containsFile(String archivePath, String entryName) throws IOException {
        // Identical to containsEntry.
        return containsEntry(archivePath, entryName);
    }

    /**
     * The entry decoded as an image, or null when the backup has no such entry or it is empty.
     * A file without any zip entry throws ZipException, which the backup list takes as broken.
     */
    public static Bitmap readBitmap(String archivePath, String entryName) throws IOException {
        try (ZipInputStream zip = openEntry(archivePath, entryName)) {
            // The zip stream yields only the current entry's bytes, so decoding stops at its end;
            // decodeStream returns null for data that is not an image.
            return zip != null ? BitmapFactory.decodeStream(zip) : null;
        }
    }

    /**
     * The same as readBitmap, as RestoreActivity calls it.
     */
    public static Bitmap getBitmap(String archivePath, String entryName) throws IOException {
        // Identical to readBitmap.
        return readBitmap(archivePath, entryName);
    }

    /**
     * Writes back the parts whose flag is set: the wallpaper, the settings, and the home screen
     * with its icon cache and widget previews (BackupActivity backs these three up together).
     * The settings are put into the running app's preferences, so the restored values are read
     * at once and no later write of the old values replaces them.
     */
    public static void restoreBackup(Context context, String archivePath, boolean wallpaper,
                                     boolean settings, boolean homescreen) throws IOException {
        // One sequential pass: entries are handled in archive order, and none is read twice.
        try (ZipInputStream zip = openArchive(archivePath)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                String name = entry.getName();
                // An entry is handled only when its flag is on; all others fall through to
                // closeEntry unread.
                if (wallpaper && name.equals("wallpaper.png")) {
                    // An empty wallpaper.png (no wallpaper bitmap at backup time) is skipped.
                    Bitmap bitmap = BitmapFactory.decodeStream(zip);
                    if (bitmap != null) {
                        // setBitmap can throw IOException, which ends the pass and leaves later
                        // entries unwritten.
                        WallpaperManager.getInstance(context).setBitmap(bitmap);
                    }
                } else if (settings && name.equals("projekt.launcher_preferences.xml")) {
                    // The zip stream ends with the entry, so the parser sees only this file.
                    restorePreferences(zip);
                } else if (homescreen && (name.equals("launcher.db") || name.equals("app_icons.db")
                        || name.equals("widgetpreviews.db"))) {
                    // Removes the old database with its journal files, so none is applied to the
                    // restored one.
                    context.deleteDatabase(name);
                    // deleteDatabase has removed the file, so the copy below creates it anew.
                    File database = getDatabaseFile(name);
                    // The database directory may not exist yet, for example before the app has
                    // created any database.
                    database.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(database)) {
                        // The entry is copied in 8 KiB chunks.
                        byte[] buf = new byte[8192];
                        int bytesRead;
                        // read returns -1 at the end of the entry; the loop also stops on 0.
                        while ((bytesRead = zip.read(buf)) > 0) {
                            out.write(buf, 0, bytesRead);
                        }
                    }
                }
                // Skips any unread part of the entry, so the next getNextEntry starts at a header.
                zip.closeEntry();
            }
        }
    }

    /**
     * Restarts the launcher so it loads the restored home screen. Callers restore on a worker
     * thread, so the restart is posted to the main thread.
     */
    public static void finishRestore(Context context) {
        // restartLauncher runs later on the main looper, and this method returns at once.
        new Handler(context.getMainLooper()).post(Utilities::restartLauncher);
    }

    /**
     * Replaces the app's preferences with the ones of a SharedPreferences XML file. Nothing is
     * changed when the file cannot be read.
     */
    private static void restorePreferences(InputStream in) throws IOException {
        // An editor's clear() takes effect before its puts at commit, so keys missing from the
        // file are removed and keys in it are set. Nothing is written before commit, so an error
        // partway leaves the preferences as they were.
        SharedPreferences.Editor editor = App.getPrefs().edit().clear();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // The entry is read as UTF-8.
            parser.setInput(in, "utf-8");
            // A set collects its strings between its start and end tags; set is null outside one.
            String setName = null;
            Set<String> set = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Both are null when the attribute is absent; set and string tags carry no
                    // value attribute.
                    String name = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    switch (parser.getName()) {
                        case "boolean":
                            // parseBoolean gives false for anything but "true" in any case, null
                            // included.
                            editor.putBoolean(name, Boolean.parseBoolean(value));
                            break;
                        case "int":
                            // A missing or malformed number throws NumberFormatException, which is
                            // turned into IOException below before anything is committed.
                            editor.putInt(name, Integer.parseInt(value));
                            break;
                        case "long":
                            editor.putLong(name, Long.parseLong(value));
                            break;
                        case "float":
                            editor.putFloat(name, Float.parseFloat(value));
                            break;
                        case "set":
                            setName = name;
                            set = new HashSet<>();
                            break;
                        case "string":
                            // Strings inside a set have no name of their own.
                            if (set != null) {
                                // nextText returns the element's text and moves to its end tag, so
                                // string end tags never reach the set check below.
                                set.add(parser.nextText());
                            } else {
                                // For example, <string name="k">v</string> stores "v" under k.
                                editor.putString(name, parser.nextText());
                            }
                            break;
                    }
                } else if (event == XmlPullParser.END_TAG && parser.getName().equals("set")) {
                    // Stores the finished set at its end tag; other tags, such as the map root,
                    // fall through the switch.
                    editor.putStringSet(setName, set);
                    set = null;
                }
            }
        } catch (XmlPullParserException | NumberFormatException e) {
            // Parse and number errors become IOException, the one failure type restoreBackup
            // declares.
            throw new IOException("invalid preferences file", e);
        }
        // Reached only when the whole file parsed; commit writes synchronously, so the settings
        // are saved before this returns.
        editor.commit();
    }

    /**
     * Opens the archive at the entry, or returns null when it has no such entry. Every backup
     * holds at least preview.png, so a file without any zip entry is no backup: ZipException.
     */
    private static ZipInputStream openEntry(String archivePath, String entryName) throws IOException {
        // The caller owns the returned stream and must close it; on a miss it is closed here.
        ZipInputStream zip = openArchive(archivePath);
        boolean hasEntries = false;
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Any entry sets this, so only an empty or non-zip file throws below. A backup with
            // preview.png but no wallpaper.png returns null for wallpaper.png.
            hasEntries = true;
            if (entry.getName().equals(entryName)) {
                return zip;
            }
        }
        zip.close();
        if (!hasEntries) {
            throw new ZipException("not a backup archive: " + archivePath);
        }
        return null;
    }

    /**
     * A plain path is read as a file; a URI string (content://, file://) through the content
     * resolver.
     */
    private static ZipInputStream openArchive(String archivePath) throws IOException {
        InputStream in;
        Uri uri = Uri.parse(archivePath);
        if (uri.getScheme() == null) {
            in = new FileInputStream(archivePath);
        } else {
            in = App.instance.get().getContentResolver().openInputStream(uri);
            // openInputStream can return null, which is reported like a missing file.
            if (in == null) {
                throw new FileNotFoundException(archivePath);
            }
        }
        // Closing the zip stream also closes the buffer and the stream beneath it.
        return new ZipInputStream(new BufferedInputStream(in));
    }
}
