/*
 * Lets the user name a backup, choose which parts to include, and writes them into a single zip
 * archive. onCreate builds the screen and captures a preview image of the launcher's root view
 * with the wallpaper briefly drawn in. The backup button shows a progress dialog and runs
 * createBackup on a new thread. createBackup writes temporary PNG files, zips the chosen files,
 * then deletes the temporary files. The worker thread then closes the screen, and a pause or a
 * back press also closes it.
 */
package projekt.launcher.activities.backupreset;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherRootView;
import com.android.launcher3.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import projekt.launcher.R;
import projekt.launcher.utils.BackupResetUtils;
import projekt.launcher.utils.ThemeHandler;
import projekt.launcher.utils.WallpaperUtils;
import projekt.launcher.views.OffsetImageView;

/**
 * Backs up all necessary files.
 */

public class BackupActivity extends AppCompatActivity {
    public static final String TAG = "BackupActivity";

    /*** UI elements ***/
    public Bitmap screenshot;
    /**
     * Created on the UI thread when a backup starts; the worker thread dismisses it and sets it to
     * null once createBackup returns or throws.
     */
    public ProgressDialog progressDialog;
    public EditText titleInput;
    /**
     * Enabled and pre-checked only when hasUsableWallpaper is false; createBackup includes the
     * wallpaper only when the box is both checked and enabled.
     */
    public CheckBox wallpaperCheckBox;
    public InputMethodManager inputMethodManager;
    public View bottomSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new ThemeHandler(this).applyTheme();

        setContentView(R.layout.backup_activity);

        // Inflated with no parent and set as the action bar's custom view; its back view routes to
        // onBackPressed, which finishes the screen.
        View profileToolbar = getLayoutInflater().inflate(R.layout.profile_toolbar, null, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utilities.themeActionBar(this, actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(profileToolbar);
            View customView = actionBar.getCustomView();
            View back = customView.findViewById(R.id.back);
            TextView title = customView.findViewById(R.id.title);
            back.setOnClickListener((v) -> onBackPressed());
            title.setText(R.string.backup);
        }

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View backupButton = findViewById(R.id.backup_apply);
        backupButton.setOnClickListener((v) -> {
            progressDialog = ProgressDialog.show(this, null,
                    getString(R.string.backup_loading), true, false);
            new Thread() {
                public void run() {
                    try {
                        // Slashes become underscores so a title cannot add directory levels to the
                        // archive path; for example "home/work" gives "home_work.backup".
                        String backupTitle = titleInput.getText().toString().replace('/', '_');
                        createBackup(backupTitle);
                    } catch (Exception e) {
                        Log.e(TAG, "failed to create backup", e);
                        runOnUiThread(() -> Toast.makeText(BackupActivity.this, R.string.backup_failed,
                                Toast.LENGTH_LONG).show());
                    }
                    // Runs whether createBackup succeeded or failed, so the dialog is cleared in
                    // both cases before the screen closes.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    supportFinishAfterTransition();
                }
            }.start();
        });

        boolean isWallpaperUsable = WallpaperUtils.hasUsableWallpaper(this);

        wallpaperCheckBox = findViewById(R.id.checkbox_wallpaper);
        // With a usable wallpaper the box stays unchecked and disabled, so it cannot be turned on
        // and the wallpaper is left out.
        wallpaperCheckBox.setEnabled(!isWallpaperUsable);
        wallpaperCheckBox.setChecked(!isWallpaperUsable);

        titleInput = findViewById(R.id.title);
        titleInput.setHint(R.string.backup_hint_text);
        titleInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        titleInput.requestFocus();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        bottomSheet = findViewById(R.id.bottom_sheet);

        // The default title is today's date in the locale's default format, so the title is
        // non-empty and the button starts enabled.
        titleInput.setText(SimpleDateFormat.getDateInstance().format(Calendar.getInstance().getTime()));
        // Shows the cursor again after dispatchTouchEvent hid it; returning false lets the
        // EditText still handle the touch itself.
        titleInput.setOnTouchListener((v, event) -> {
            titleInput.setCursorVisible(true);
            v.performClick();
            return false;
        });
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A title made only of spaces, such as "   ", disables the button, because trim()
                // leaves it empty.
                backupButton.setEnabled(s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()));
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        backupButton.setEnabled(titleInput.getText().length() > 0);

        ImageView preview = findViewById(R.id.preview_image);

        // Requires the launcher to be running; its root view is drawn to build the preview.
        Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
        LauncherRootView root = launcher.findViewById(R.id.launcher);
        OffsetImageView wallpaper = root.findViewById(R.id.launcher_bg);
        // The wallpaper is put into launcher_bg at the last scroll offsets only for the draw call,
        // then removed again at the end. The screenshot flag is set only around the same call.
        wallpaper.setImageBitmap(WallpaperUtils.getWallpaperBitmap(this));
        wallpaper.setOffset(launcher.getLastWallpaperOffsetX(), launcher.getLastWallpaperOffsetY());
        launcher.setIsTakingScreenshot(true);
        // The bitmap matches the root view's current size, so the root must already be laid out
        // with a non-zero width and height.
        screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screenshot));
        preview.setImageBitmap(screenshot);
        launcher.setIsTakingScreenshot(false);
        wallpaper.setImageBitmap(null);

        Utilities.changeActivityTheme(this);
    }

    /**
     * Called on the worker thread. It reads the checkbox states at call time and throws
     * IOException when an old archive can't be deleted or a file can't be copied.
     */
    public final void createBackup(String title) throws IOException  {
        CheckBox settingsCheckBox = findViewById(R.id.checkbox_settings);
        CheckBox homescreenCheckBox = findViewById(R.id.checkbox_homescreen);

        File launcherDb = BackupResetUtils.getDatabaseFile("launcher.db");
        File iconCache = BackupResetUtils.getDatabaseFile("app_icons.db");
        File widgetPreviews = BackupResetUtils.getDatabaseFile("widgetpreviews.db");
        File preferences = new File(getFilesDir().getParent() + "/shared_prefs/", "projekt.launcher_preferences.xml");
        // The title is appended straight to the backup directory string, so a title of "Home"
        // gives that directory followed by "Home.backup".
        File backup = new File(BackupResetActivity.hyperionBackupDir + title + ".backup");
        File wallpaperPNG = new File(BackupResetActivity.hyperionBackupDir + "wallpaper.png");
        File screenshotPNG = new File(BackupResetActivity.hyperionBackupDir + "preview.png");

        // Create parent directories if the backup is missing, delete an existing backup
        if (!backup.exists()) {
            // An archive with the same title is replaced; if it can't be deleted, the backup stops
            // before anything is written.
            backup.getParentFile().mkdirs();
        } else if (!backup.delete()) {
            throw new IOException();
        }

        // Create screenshot file
        if (screenshotPNG.exists()) {
            screenshotPNG.delete();
        } else {
            screenshotPNG.getParentFile().mkdirs();
        }
        // The preview file is created even when no screenshot exists; it is then empty but is
        // still added to the archive.
        try (FileOutputStream out = new FileOutputStream(screenshotPNG)) {
            if (screenshot != null) {
                screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // Create wallpaper file
        if (wallpaperCheckBox.isChecked() && wallpaperCheckBox.isEnabled()) {
            if (wallpaperPNG.exists()) {
                wallpaperPNG.delete();
            } else {
                wallpaperPNG.getParentFile().mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(wallpaperPNG)) {
                Bitmap wallpaper = WallpaperUtils.getWallpaperBitmap(this);
                if (wallpaper != null) {
                    wallpaper.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }

        // Create the backup archive and its entries
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(backup));
        ZipEntry launcherDbEntry = new ZipEntry("launcher.db");
        ZipEntry iconCacheEntry = new ZipEntry("app_icons.db");
        ZipEntry widgetPreviewsEntry = new ZipEntry("widgetpreviews.db");
        ZipEntry preferencesEntry = new ZipEntry("projekt.launcher_preferences.xml");
        ZipEntry wallpaperEntry = new ZipEntry("wallpaper.png");
        ZipEntry screenshotEntry = new ZipEntry("preview.png");

        // Store file path as a comment, hack
        launcherDbEntry.setComment(launcherDb.getPath());
        // Each comment holds the source path that the copy loop opens for that entry.
        iconCacheEntry.setComment(iconCache.getPath());
        widgetPreviewsEntry.setComment(widgetPreviews.getPath());
        preferencesEntry.setComment(preferences.getPath());
        wallpaperEntry.setComment(wallpaperPNG.getPath());
        screenshotEntry.setComment(screenshotPNG.getPath());

        // The set has no fixed order, so the order of entries in the archive can vary. The preview
        // entry is always included; the other entries depend on the checkboxes.
        Set<ZipEntry> entries = new HashSet<>();
        entries.add(screenshotEntry);

        // Conditions
        if (settingsCheckBox.isChecked()) {
            entries.add(preferencesEntry);
        }
        if (wallpaperCheckBox.isChecked() && wallpaperCheckBox.isEnabled()) {
            entries.add(wallpaperEntry);
        }
        // The home screen option adds all three database files together.
        if (homescreenCheckBox.isChecked()) {
            entries.add(launcherDbEntry);
            entries.add(iconCacheEntry);
            entries.add(widgetPreviewsEntry);
        }

        try {
            for (ZipEntry entry : entries) {
                zipOutputStream.putNextEntry(entry);
                // The comment is cleared after putNextEntry and before the entry is finished, so
                // the device path is not written into the archive's central directory.
                try (FileInputStream inputStream = new FileInputStream(new File(entry.getComment()))) {
                    entry.setComment(null);
                    byte[] buf = new byte[1024];
                    int bytesRead;
                    // Copies in 1024-byte chunks until read signals end of stream.
                    while ((bytesRead = inputStream.read(buf)) > 0) {
                        zipOutputStream.write(buf, 0, bytesRead);
                    }
                    zipOutputStream.closeEntry();
                }
            }
        } catch (IOException e) {
            // A part that cannot be copied leaves no partial backup behind.
            zipOutputStream.close();
            backup.delete();
            // Rethrown so the worker thread logs it and shows the failure toast.
            throw e;
        }

        // Reached only after every chosen entry has been copied; the PNG copies now exist in the
        // archive and are removed from the backup directory.
        if (wallpaperPNG.exists())
            wallpaperPNG.delete();
        if (screenshotPNG.exists())
            screenshotPNG.delete();

        // Closing writes the archive's central directory, so the file is complete only after this
        // call and before the success toast.
        zipOutputStream.close();

        // Posted to the UI thread because this method runs on the worker thread.
        runOnUiThread(() -> Toast.makeText(this, getString(R.string.backup_successful, backup.getPath()),
                Toast.LENGTH_LONG).show());
    }

    // Dismiss keyboard when a touch lands outside the EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside the title's visible bounds hides its cursor and the keyboard; the event
        // is still passed on normally.
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        Rect titleBounds = new Rect();
        titleInput.getGlobalVisibleRect(titleBounds);

        if (!titleBounds.contains(x, y)) {
            titleInput.setCursorVisible(false);
            inputMethodManager.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            supportFinishAfterTransition();
        // Returns true for every item, so no item is handled elsewhere.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pause, such as another activity coming to the front, finishes the screen; a backup
        // thread that is already running keeps going.
        supportFinishAfterTransition();
    }
}
