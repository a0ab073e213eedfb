/*
 * Covers backup and restore as reached from the settings entry: the storage permission gate,
 * creating a backup as a zip of chosen parts, and listing backups from two folders plus files the
 * user added. It also covers thumbnails, importing through a picker or a viewed file, restoring
 * chosen parts, and the long-press sheet's restore, share and delete. Fixture backups are zips
 * whose entries get real content: a red PNG, a preferences XML and a SQLite database with one
 * favorites row. The app works on background threads, so waitFor polls a condition while idling
 * the main looper. Setup resets static app state and empties both backup folders.
 */
package projekt.launcher.activities.backupreset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.utils.BackupResetUtils;
import projekt.launcher.fragments.HomeFragment;

/** Backup and restore, from the settings' entry: create, list, import, restore, share, delete. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * Entry name of the settings file inside a backup; content() fills it with known values that
     * the restore test reads back.
     */
    private static final String PREFS = "projekt.launcher_preferences.xml";
    /**
     * Main backup folder, read from BackupResetActivity's static field.
     */
    private static final String DIR = BackupResetActivity.hyperionBackupDir;
    private Application app;

    @Before
    public void startLauncher() {
        app = RuntimeEnvironment.getApplication();
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        SettingsActivity.preferenceOwners.clear();
        // Built only so that a launcher is running; no reference to it is kept.
        Robolectric.buildActivity(ProjektLauncher.class).setup();
        // The folders are fixed when the class loads, so files of an earlier test may be left.
        for (String dir : new String[] {DIR, BackupResetActivity.cflBackupDir}) {
            // listFiles gives null when the folder is missing, hence the empty-array fallback; the
            // folder itself is removed after its files so each test starts without it.
            File[] files = new File(dir).listFiles();
            for (File f : files != null ? files : new File[0]) f.delete();
            new File(dir).delete();
        }
    }

    /** Runs the main looper until the app's worker threads and tasks are done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about 5 s; the sleep gives worker threads
        // time, the idle delivers what they post.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final worker posted before the condition is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private static File zip(File file, String... names) throws IOException {
        // The parent folder is made because setup deletes the backup folders.
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry's bytes depend on its name; see content.
                out.write(content(name));
            }
        }
        return file;
    }

    /** A red picture for the images, a settings file, and a home screen with one item. */
    private static byte[] content(String name) throws IOException {
        // The picture is 40 by 80 pixels; later checks compare the preview width with 40 and the
        // thumbnail width with 10.
        if (name.endsWith(".png")) {
            Bitmap bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            return png.toByteArray();
        } else if (name.equals(PREFS)) {
            // One value of each stored kind, string, int, boolean and string set, so the restore
            // test can check each is read back.
            return ("<map>\n"
                    + "<string name=\"pref_icon_pack\">org.example.pack</string>\n"
                    + "<int name=\"pref_desktop_columns\" value=\"6\" />\n"
                    + "<boolean name=\"pref_first_start\" value=\"false\" />\n"
                    + "<set name=\"pref_hidden_apps\"><string>a/.A</string><string>b/.B</string></set>\n"
                    + "</map>\n").getBytes("UTF-8");
        }
        // Any other name gets a real SQLite file with a favorites table holding one row titled
        // Restored.
        File db = File.createTempFile("launcher", ".db");
        // The temporary file is removed so the database is created fresh at its path.
        db.delete();
        try (SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            d.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT)");
            d.execSQL("INSERT INTO favorites (title) VALUES ('Restored')");
        }
        // The bytes are read after try-with-resources has closed the database.
        return Files.readAllBytes(db.toPath());
    }

    private static List<String> entries(File file) throws IOException {
        try (ZipFile zip = new ZipFile(file)) {
            // Names are sorted so tests compare against an alphabetical list.
            return zip.stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
        }
    }

    private SettingsActivity openSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(app, SettingsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static <T extends Activity> T open(Class<T> type, Intent started) {
        // Checks the started intent targets the expected class before building that activity from
        // it.
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Backup and restore, opened from the settings with storage access. */
    private BackupResetActivity openList() {
        // Granted before settings opens, so the entry starts backup and restore instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity settings = openSettings();
        ((HomeFragment) settings.getVisibleFragment()).findPreference("tab_backup_reset").performClick();
        return open(BackupResetActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static RecyclerView.ViewHolder row(BackupResetActivity list, File file) {
        // Laying the list out in a 1000 by 4000 box creates the row views; the row is then found
        // by the file's index in backupFiles.
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 4000);
        return list.recyclerView.findViewHolderForAdapterPosition(list.adapter.backupFiles.indexOf(file));
    }

    @Test
    public void entryAsksForStorageAccessThenOpensBackupAndRestore() {
        SettingsActivity settings = openSettings();
        Preference entry = ((HomeFragment) settings.getVisibleFragment()).findPreference("tab_backup_reset");
        String needed = app.getString(R.string.home_category_backup_reset_subcategory_backup_reset_summary_permission_needed);
        assertEquals(needed, entry.getSummary());
        entry.performClick();
        // The entry requests the permission with code 15723.
        assertEquals(15723, shadowOf(settings).getLastRequestedPermission().requestCode);
        shadowOf(settings).getNextStartedActivity(); // the system's permission dialog

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A result for another request code must leave the summary saying permission is needed.
        settings.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(needed, entry.getSummary());
        // With the entry's own code settings rechecks, and the next click opens backup and
        // restore.
        settings.onRequestPermissionsResult(15723, new String[0], new int[0]);
        entry.performClick();
        open(BackupResetActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void createWritesTheCheckedPartsIntoTheTitledFileAndFinishes() throws Exception {
        // commit writes the preferences file synchronously, so a backup copying that file finds
        // the icon pack.
        App.getPrefs().edit().putString("pref_icon_pack", "org.example.pack").commit();
        BackupResetActivity list = openList();
        list.findViewById(R.id.backup_button).performClick();
        BackupActivity backup = open(BackupActivity.class, shadowOf(list).getNextStartedActivity());

        EditText title = backup.findViewById(R.id.title);
        // The title defaults to today's date in the default date format.
        assertEquals(DateFormat.getDateInstance().format(new Date()), title.getText().toString());
        assertTrue(backup.wallpaperCheckBox.isEnabled());
        View apply = backup.findViewById(R.id.backup_apply);
        // A blank title disables the apply button.
        title.setText(" ");
        assertFalse(apply.isEnabled());
        title.setText("home/work");
        assertTrue(apply.isEnabled());
        apply.performClick();
        waitFor(backup::isFinishing);

        // The slash in home/work becomes an underscore, giving home_work.backup in DIR.
        File file = new File(DIR, "home_work.backup");
        // With every box left as opened, all six parts are written, in sorted order here.
        assertEquals(Arrays.asList("app_icons.db", "launcher.db", "preview.png", PREFS, "wallpaper.png",
                "widgetpreviews.db"), entries(file));
        assertEquals(app.getString(R.string.backup_successful, file.getPath()), ShadowToast.getTextOfLatestToast());
        // Only the new file is in the folder afterwards.
        assertEquals(Collections.singletonList("home_work.backup"),
                Arrays.asList(new File(DIR).list()));

        // A part that cannot be read fails the backup, which says so and leaves no file.
        BackupResetUtils.getDatabaseFile("app_icons.db").delete();
        // A second backup screen is built directly, without the list, after one part was deleted.
        backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ((EditText) backup.findViewById(R.id.title)).setText("broken");
        backup.findViewById(R.id.backup_apply).performClick();
        waitFor(backup::isFinishing);
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        // The failed backup leaves no broken.backup behind.
        assertFalse(new File(DIR, "broken.backup").exists());
    }

    @Test
    public void createReplacesABackupOfTheSameNameWithTheCheckedPartsOnly() throws Exception {
        // An existing backup of the same name with two parts.
        File old = zip(new File(DIR, "mine.backup"), PREFS, "launcher.db");
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ((CheckBox) backup.findViewById(R.id.checkbox_settings)).setChecked(false);
        ((CheckBox) backup.findViewById(R.id.checkbox_homescreen)).setChecked(false);
        // A disabled wallpaper box also keeps the wallpaper out.
        backup.wallpaperCheckBox.setEnabled(false);
        ((EditText) backup.findViewById(R.id.title)).setText("mine");
        backup.findViewById(R.id.backup_apply).performClick();
        waitFor(backup::isFinishing);
        // The old file is replaced, not merged: only the preview, written even with every box off,
        // remains.
        assertEquals(Collections.singletonList("preview.png"), entries(old));
    }

    @Test
    public void listShowsBothFoldersAndImportsAndDeletesAFileThatIsNoBackup() throws Exception {
        File one = zip(new File(DIR, "one.backup"), "preview.png");
        // cflBackupDir is the second folder the list reads.
        File two = zip(new File(BackupResetActivity.cflBackupDir, "two.backup"), "preview.png", PREFS);
        File broken = new File(DIR, "broken.backup");
        // Not a zip; loading the list deletes it.
        Files.write(broken.toPath(), "not a zip".getBytes());
        File imported = zip(new File(app.getExternalFilesDir(null), "three.backup"), PREFS);
        File notes = new File(app.getExternalFilesDir(null), "notes.txt");
        Files.write(notes.toPath(), "my notes".getBytes());
        // added_restore_files holds imported paths; /gone/four.backup does not exist and must be
        // dropped from the set.
        App.getPrefs().edit().putStringSet("added_restore_files", new HashSet<>(Arrays.asList(
                imported.getPath(), notes.getPath(), "/gone/four.backup"))).commit();

        BackupResetActivity list = openList();
        // Five items: the two folder backups, a null entry, then the two imported files, with the
        // broken one removed.
        waitFor(() -> !broken.exists() && list.adapter.getItemCount() == 5);
        List<File> files = list.adapter.backupFiles;
        assertEquals(new HashSet<>(Arrays.asList(one, two)), new HashSet<>(files.subList(0, 2)));
        assertNull(files.get(2));
        assertEquals(new HashSet<>(Arrays.asList(imported, notes)), new HashSet<>(files.subList(3, 5)));
        // The stored set loses the missing path and keeps the other two.
        assertEquals(new HashSet<>(Arrays.asList(imported.getPath(), notes.getPath())),
                App.getPrefs().getStringSet("added_restore_files", null));
        // A file added by hand that is no backup is the user's own: it stays, with no thumbnail.
        ImageView notesThumbnail = row(list, notes).itemView.findViewById(R.id.thumbnail);
        waitFor(() -> notesThumbnail.getVisibility() == View.VISIBLE);
        assertTrue(notes.exists());

        ImageView thumbnail = row(list, one).itemView.findViewById(R.id.thumbnail);
        waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        // The 40-pixel-wide picture appears 10 pixels wide in the thumbnail.
        assertEquals(10, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRowBoundToAnotherBackupWhileItsThumbnailLoadsLosesNoFile() throws Exception {
        File good = zip(new File(DIR, "good.backup"), "preview.png");
        File broken = new File(DIR, "broken.backup");
        Files.write(broken.toPath(), "not a zip".getBytes());
        // A paused executor holds the thumbnail tasks until runAll, after the row is bound.
        PausedExecutorService loader = new PausedExecutorService();
        // The app's AsyncTasks run on this executor from here on.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        BackupResetActivity list = openList();
        RecyclerView.ViewHolder brokenRow = row(list, broken);
        // The background parts run now; their results reach the main thread only at the idle
        // below, after the rebinding.
        loader.runAll();
        // Scrolled, the broken file's row shows the good one before its thumbnail task ends.
        list.adapter.onBindViewHolder(brokenRow, list.adapter.backupFiles.indexOf(good));
        shadowOf(Looper.getMainLooper()).idle();
        // The broken file is still deleted, while the good one now shown in that row survives.
        assertTrue(good.exists());
        assertFalse(broken.exists());
    }

    @Test
    public void browseRemembersThePickedFileAndOpensItsRestore() throws Exception {
        File picked = zip(new File(app.getExternalFilesDir(null), "picked.backup"), PREFS);
        BackupResetActivity list = openList();
        list.findViewById(R.id.browse_button).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The started intent is a chooser wrapping the GET_CONTENT request in EXTRA_INTENT.
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("application/octet-stream", get.getType());

        // Delivers the picker's result as if the user chose picked.backup.
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Collections.singleton(picked.getPath()), App.getPrefs().getStringSet("added_restore_files", null));
        Intent restore = shadowOf(list).getNextStartedActivity();
        // Restore receives the picked path in the file_path extra.
        assertEquals(picked.getPath(), restore.getStringExtra("file_path"));
        open(RestoreActivity.class, restore);
        // Without any backup folder the list stays empty, imports too.
        list.loadBackups();
        assertEquals(View.VISIBLE, list.noBackupsPlaceholder.getVisibility());
    }

    @Test
    public void aViewedBackupFileOpensItsRestoreAndIsRemembered() throws Exception {
        Uri data = Uri.fromFile(zip(new File(app.getExternalFilesDir(null), "mail.backup"), PREFS, "preview.png"));
        // An ACTION_VIEW intent carries the file as its data URI.
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class,
                new Intent(Intent.ACTION_VIEW, data)).setup().get();
        CheckBox settings = restore.findViewById(R.id.checkbox_settings);
        // The settings box turns on once the file has been read; the home screen box stays off
        // because the zip holds no database.
        waitFor(settings::isEnabled);
        assertFalse(((CheckBox) restore.findViewById(R.id.checkbox_homescreen)).isEnabled());
        // A viewed file is remembered by its URI string rather than a path.
        assertEquals(Collections.singleton(data.toString()), App.getPrefs().getStringSet("added_restore_files", null));
    }

    @Test
    public void restoreWritesTheChosenPartsThatTheAppThenReads() throws Exception {
        // This key is absent from the backup; restoring the settings must remove it.
        App.getPrefs().edit().putString("pref_launcher_theme", "dark_theme").commit();
        File file = zip(new File(DIR, "full.backup"),
                "preview.png", PREFS, "launcher.db", "wallpaper.png");
        BackupResetActivity list = openList();
        // Only full.backup is listed.
        waitFor(() -> list.adapter.getItemCount() == 1);
        row(list, file).itemView.performClick();
        RestoreActivity restore = open(RestoreActivity.class, shadowOf(list).getNextStartedActivity());
        CheckBox homescreen = restore.findViewById(R.id.checkbox_homescreen);
        // Ready once the home screen box is enabled and the latest dialog has been dismissed.
        waitFor(() -> homescreen.isEnabled() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        ImageView preview = restore.findViewById(R.id.preview_image);
        // The preview shows the 40-pixel-wide picture at full width.
        assertEquals(40, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        ((CheckBox) restore.findViewById(R.id.checkbox_wallpaper)).setChecked(false);
        // With wallpaper unchecked, restore sets no system wallpaper.
        restore.findViewById(R.id.backup_apply).performClick();
        waitFor(restore::isFinishing);

        assertEquals("org.example.pack", App.getPrefs().getString("pref_icon_pack", null));
        assertEquals(6, App.getPrefs().getInt("pref_desktop_columns", 0));
        assertFalse(App.getPrefs().getBoolean("pref_first_start", true));
        assertEquals(new HashSet<>(Arrays.asList("a/.A", "b/.B")), App.getPrefs().getStringSet("pref_hidden_apps", null));
        assertFalse(App.getPrefs().contains("pref_launcher_theme"));
        // The restored launcher.db at the app's database path must hold the Restored row.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null, 0);
             android.database.Cursor c = db.rawQuery("SELECT title FROM favorites", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Restored", c.getString(0));
        }
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void aFileWithNoPartOrNoZipIsReportedInvalidAndCloses() throws Exception {
        // A zip holding only a preview, then a plain text file: both are invalid backups.
        File onlyPreview = zip(new File(DIR, "empty.backup"), "preview.png");
        File text = new File(DIR, "text.backup");
        Files.write(text.toPath(), "text".getBytes());
        for (File file : new File[] {onlyPreview, text}) {
            // Reset so the latest toast is the one this round produces.
            ShadowToast.reset();
            RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class,
                    new Intent().putExtra("file_path", file.getPath())).setup().get();
            waitFor(restore::isFinishing);
            assertEquals(app.getString(R.string.backup_reset_restore_invalid), ShadowToast.getTextOfLatestToast());
        }
    }

    private View longPress(BackupResetActivity list, File file) throws InterruptedException {
        // Waits for the list to fill, long-presses the file's row, and returns the sheet's base
        // view.
        waitFor(() -> list.adapter.getItemCount() > 0);
        row(list, file).itemView.performLongClick();
        assertTrue(list.bottomSheetDialog.isShowing());
        return list.bottomSheetDialog.findViewById(R.id.dialog_base);
    }

    @Test
    public void longPressSheetRestoresAllAndRestartsTheLauncher() throws Exception {
        File file = zip(new File(DIR, "quick.backup"), "preview.png", PREFS, "wallpaper.png");
        BackupResetActivity list = openList();
        // A new INSTANCE shows the launcher was restarted after the restore.
        LauncherAppState before = LauncherAppState.INSTANCE;
        longPress(list, file).findViewById(R.id.restore_container).performClick();
        waitFor(() -> LauncherAppState.INSTANCE != before);
        assertEquals(6, App.getPrefs().getInt("pref_desktop_columns", 0));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The red wallpaper.png became the system wallpaper.
        assertEquals(Color.RED, wallpaper.getPixel(1, 1));
    }

    @Test
    public void longPressSheetSharesAndDeletesAndKeepsOpenWhenTheFileIsGone() throws Exception {
        File file = zip(new File(DIR, "sheet.backup"), "preview.png");
        File gone = zip(new File(DIR, "gone.backup"), "preview.png");
        BackupResetActivity list = openList();
        View sheet = longPress(list, gone);
        // The file is removed while its sheet is open.
        gone.delete();
        // Deleting a file that is already gone keeps the sheet open.
        sheet.findViewById(R.id.delete_container).performClick();
        assertTrue(list.bottomSheetDialog.isShowing());
        // Sharing the gone file closes the sheet and starts nothing.
        sheet.findViewById(R.id.share_container).performClick();
        assertFalse(list.bottomSheetDialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        longPress(list, file).findViewById(R.id.share_container).performClick();
        // Share starts a chooser wrapping ACTION_SEND, with the file's URI as the stream.
        Intent send = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Delete removes the file, closes the sheet and toasts its name.
        longPress(list, file).findViewById(R.id.delete_container).performClick();
        assertFalse(file.exists());
        assertFalse(list.bottomSheetDialog.isShowing());
        assertEquals(app.getString(R.string.backup_delete_sucessfull, "sheet.backup"), ShadowToast.getTextOfLatestToast());
    }
}
