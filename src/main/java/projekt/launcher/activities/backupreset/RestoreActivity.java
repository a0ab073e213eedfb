/*
 * Shows the restore screen for one backup archive and restores the parts the user picks. onCreate
 * takes the archive location from the "file_path" extra or the intent data, and stores opened
 * .backup URIs in the "added_restore_files" preference set. It then starts ItemLoaderTask, which
 * checks which entries the archive holds, enables the matching checkboxes and shows the preview
 * image. The enter transition is held back until that task finishes. The shared progressDialog
 * field is non-null while loading or restoring, and the apply button ignores taps while it is set.
 */
package projekt.launcher.activities.backupreset;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.launcher3.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.utils.BackupResetUtils;
import projekt.launcher.utils.ThemeHandler;

public class RestoreActivity extends AppCompatActivity {
    private static final String TAG = RestoreActivity.class.getSimpleName();

    private ImageView previewImage;
    private CheckBox wallpaperCheckBox;
    private CheckBox settingsCheckBox;
    private CheckBox homescreenCheckBox;
    private String filePath;
    /**
     * Set by the loader's onPreExecute and by the apply click; cleared when each dismisses it, so
     * a non-null value means work is in progress.
     */
    private ProgressDialog progressDialog;

    /**
     * Holds the activity through a WeakReference, and every callback re-reads it and skips its
     * work when the activity has been collected.
     */
    private static class ItemLoaderTask extends AsyncTask<Void, Void, Void> {
        String filePath;
        WeakReference<RestoreActivity> activityRef;

        @Override
        protected void onPreExecute() {
            RestoreActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.backgrounded_dialog_loading),
                        true, false);
            }
        }

        public ItemLoaderTask(RestoreActivity activity, String filePath) {
            activityRef = new WeakReference<>(activity);
            this.filePath = filePath;
        }

        @Override
        protected Void doInBackground(Void[] params) {
            RestoreActivity activity = activityRef.get();

            if (activity == null) {
                return null;
            }

            // These start false so that an IOException part way through probing leaves the
            // unprobed entries counted as absent by the check below.
            boolean hasWallpaper = false;
            boolean hasPrefs = false;
            boolean hasDb = false;

            try {
                hasWallpaper = BackupResetUtils.containsFile(filePath, "wallpaper.png");
                hasPrefs = BackupResetUtils.containsFile(filePath, "projekt.launcher_preferences.xml");
                hasDb = BackupResetUtils.containsFile(filePath, "launcher.db");

                // The flags above are reassigned inside the try, so these final copies are what
                // the UI-thread lambda can capture.
                boolean enableWp = hasWallpaper;
                boolean enableSett = hasPrefs;
                boolean enableHs = hasDb;
                activity.runOnUiThread(() -> {
                    activity.wallpaperCheckBox.setEnabled(enableWp);
                    activity.settingsCheckBox.setEnabled(enableSett);
                    activity.homescreenCheckBox.setEnabled(enableHs);
                });

                // A null bitmap, for example when the archive has no preview.png, shows the
                // no_image_available drawable instead.
                Bitmap bitmap = BackupResetUtils.getBitmap(filePath, "preview.png");
                activity.runOnUiThread(() -> {
                    if (bitmap == null){
                        activity.previewImage.setImageResource(R.drawable.no_image_available);
                    } else {
                        activity.previewImage.setImageBitmap(bitmap);
                    }
                });
            } catch (IOException e) {
                // ignored
            }

            // The archive counts as invalid only when none of the three entries was found. For
            // example, an archive holding just preview.png gets the invalid toast and the screen
            // closes.
            if (!hasWallpaper && !hasPrefs && !hasDb) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, R.string.backup_reset_restore_invalid, Toast.LENGTH_LONG).show();
                    activity.supportFinishAfterTransition();
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            RestoreActivity activity = activityRef.get();
            // Runs on the UI thread after doInBackground. It releases the enter transition that
            // onCreate postponed, so the screen animates in with the checkboxes and preview
            // already filled.
            if (activity != null && activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;

                activity.startPostponedEnterTransition();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ThemeHandler(this).applyTheme();
        postponeEnterTransition();

        setContentView(R.layout.restore_activity);

        // The extra wins; the intent data string is used only when the extra is absent.
        filePath = getIntent().getStringExtra("file_path");

        if (filePath == null && getIntent().getData() != null) {
            filePath = getIntent().getData().toString();
            // Only URIs ending in .backup are remembered. The stored set is copied before adding,
            // because the set returned by getStringSet must not be modified in place.
            if (filePath.endsWith(".backup")) {
                SharedPreferences prefs = App.getPrefs();
                Set<String> files = prefs.getStringSet("added_restore_files", new HashSet<>());
                HashSet<String> newFiles = new HashSet<>(files);
                newFiles.add(filePath);
                prefs.edit().putStringSet("added_restore_files", newFiles).apply();
            }
        }

        View toolbar = getLayoutInflater().inflate(R.layout.profile_toolbar, null, false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Utilities.themeActionBar(this, actionBar);

            // getFileName falls back to "" when no name can be found, which leaves the title
            // empty.
            String fileName = getFileName(filePath);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(toolbar);
            View customView = actionBar.getCustomView();

            TextView title = customView.findViewById(R.id.title);
            customView.findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

            // Strips the extension for display, for example "home.backup" becomes "home".
            title.setText(fileName.replace(".backup",""));
        }

        previewImage = findViewById(R.id.preview_image);
        wallpaperCheckBox = findViewById(R.id.checkbox_wallpaper);
        settingsCheckBox = findViewById(R.id.checkbox_settings);
        homescreenCheckBox = findViewById(R.id.checkbox_homescreen);

        findViewById(R.id.backup_apply).setOnClickListener(v -> {
            // A second tap while a load or restore dialog is showing does nothing, so a restore
            // cannot be started twice.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.restore_loading), true, false);
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Each part is restored only if its checkbox is both enabled and
                            // checked. Enabled means the loader found that entry, so a checked
                            // homescreen box on an archive without launcher.db passes false.
                            BackupResetUtils.restoreBackup(RestoreActivity.this, filePath,
                                    (wallpaperCheckBox.isEnabled() && wallpaperCheckBox.isChecked()),
                                    (settingsCheckBox.isEnabled() && settingsCheckBox.isChecked()),
                                    (homescreenCheckBox.isEnabled() && homescreenCheckBox.isChecked()));
                        } catch (IOException e) {
                            Log.e(TAG, "failed to load backup", e);
                            runOnUiThread(() -> Toast.makeText(RestoreActivity.this, R.string.backup_reset_restore_invalid, Toast.LENGTH_LONG).show());
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // The screen closes after the restore attempt whether it succeeded or
                        // failed.
                        runOnUiThread(() -> supportFinishAfterTransition());
                    }
                }.start();
            }
        });

        // Started after the views are looked up, because the task writes to the checkboxes and the
        // preview image.
        ItemLoaderTask loaderTask = new ItemLoaderTask(this, filePath);
        loaderTask.execute();

        Utilities.changeActivityTheme(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            supportFinishAfterTransition();
        }
        // Consumes every menu item, not only home.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any pause, such as switching apps, finishes the screen, so it is never resumed later.
        supportFinishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        supportFinishAfterTransition();
    }

    public String getFileName(String path) {
        try {
            if (new File(path).exists()) {
                return new File(path).getName();
            } else {
                // Thrown only to send control to the URI fallback in the catch.
                throw new IOException("Could not find path, or was passed an invalid URI");
            }
        } catch (IOException e) {
            Uri uri = Uri.parse(path);
            return uri != null && uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "";
        }
    }

}
