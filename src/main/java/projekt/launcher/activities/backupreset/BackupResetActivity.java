/*
 * Lists backup archives from two external-storage folders together with files the user picked, and
 * lets each one be restored, shared or deleted. onResume and every successful delete call
 * loadBackups, which rebuilds the adapter's list and appends a null divider plus the picked files
 * kept in the preference set "added_restore_files". The browse button adds to that set through
 * onActivityResult. Each bound row starts a LoadThumbnailAsyncTask that reads the archive's
 * preview image off the main thread and matches its result to the row through the thumbnail's tag.
 * A tap opens RestoreActivity, a long press fills the shared bottom sheet, and the floating menu's
 * expanded state drives the shade's alpha and the touch and back handling.
 */
package projekt.launcher.activities.backupreset;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.android.launcher3.Utilities;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipException;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.utils.BackupResetUtils;
import projekt.launcher.utils.FileUtils;
import projekt.launcher.utils.ThemeHandler;

/**
 * Deprecation warnings are suppressed for the whole class, which uses ProgressDialog, AsyncTask,
 * startActivityForResult and similar older APIs.
 */
@SuppressWarnings("deprecation")
public class BackupResetActivity extends AppCompatActivity {

    /**
     * Backup folder roots on external storage. loadBackups lists the plain files directly inside
     * them, and LoadThumbnailAsyncTask deletes a broken archive only if its path starts with one
     * of these prefixes.
     */
    public static final String hyperionBackupDir = Environment.getExternalStorageDirectory() + "/hyperion/backups/";
    public static final String cflBackupDir = Environment.getExternalStorageDirectory() + "/CFL/BACKUP/";

    public FloatingActionsMenu floatingActionsMenu;
    public ImageView shade;
    /**
     * One bottom sheet, created in onCreate and reused for every long press; each press replaces
     * its content view and its window background.
     */
    public BottomSheetDialog bottomSheetDialog;
    public RecyclerView recyclerView;
    public RelativeLayout noBackupsPlaceholder;
    /**
     * The single adapter; loadBackups replaces its backupFiles list wholesale.
     */
    public BackupRecyclerViewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        new ThemeHandler(this).applyTheme();
        setContentView(R.layout.backup_reset_activity);
        // The toolbar view is inflated with a null parent because the action bar becomes its
        // parent through setCustomView.
        View view = getLayoutInflater().inflate(R.layout.profile_toolbar, null, false);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Utilities.themeActionBar(this, actionBar);
            // Setting DISPLAY_SHOW_CUSTOM alone replaces all other display flags, so the custom
            // view with its own back arrow and title stands in for the default title bar.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(view);
            View toolbar = actionBar.getCustomView();
            ImageView back = toolbar.findViewById(R.id.back);
            TextView title = toolbar.findViewById(R.id.title);
            // The custom back arrow goes through onBackPressed, so with the menu open it collapses
            // the menu instead of leaving.
            back.setOnClickListener(v -> onBackPressed());
            title.setText(R.string.home_category_backup_reset_subcategory_backup_reset);
        }
        shade = findViewById(R.id.shade);
        floatingActionsMenu = findViewById(R.id.floating_actions_menu);
        // onMenuExpanded() dims the shade and onMenuCollapsed() hides it again, so the shade
        // follows the floating menu's state.
        floatingActionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                hideShadeAndCollapse();
            }

            @Override
            public void onMenuExpanded() {
                dimShade(BackupResetActivity.this);
            }
        });
        FloatingActionButton backup = findViewById(R.id.backup_button);
        // When the user returns from BackupActivity, onResume reloads the list, so a new backup
        // appears without further calls.
        backup.setOnClickListener(v -> {
            startActivity(new Intent(this, BackupActivity.class));
            floatingActionsMenu.collapse();
        });
        FloatingActionButton browse = findViewById(R.id.browse_button);
        browse.setOnClickListener(v -> {
            // Request code 1 is the one onActivityResult checks before storing the picked file.
            Intent intent = new Intent()
                    .setType("application/octet-stream")
                    .setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                    getString(R.string.backup_reset_select_backup)), 1);
            floatingActionsMenu.collapse();
        });
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
        recyclerView = findViewById(R.id.recycler_view);
        // A span count of 1 gives a single-column list.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        noBackupsPlaceholder = findViewById(R.id.no_backups_placeholder);
        adapter = new BackupRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter is still empty here, so the placeholder shows until onResume's loadBackups
        // fills the list.
        setPlaceholderVisible(adapter.getItemCount() == 0);
        Utilities.changeActivityTheme(this);
    }

    /**
     * After each call exactly one of the list and the "no backups" placeholder is visible.
     */
    public final void setPlaceholderVisible(boolean value) {
        if (value) {
            recyclerView.setVisibility(View.GONE);
            noBackupsPlaceholder.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noBackupsPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Shade alpha targets and animation length: 0 when hidden, 0.3 while the menu is expanded, and
     * 200 ms in both directions.
     */
    public float hiddenAlpha = 0f;
    public float dimAlpha = 0.3f;
    public long animDuration = 200;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Touches outside the floating menu's area while floatingActionsMenu.isExpanded() holds
        // are swallowed. Returning false without calling super means the tap that hides the shade
        // never reaches the view underneath.
        int x = (int) event.getX();
        int y = (int) event.getY();
        Rect rect = new Rect();
        // getGlobalVisibleRect gives the menu's on-screen bounds, which are tested against the
        // touch point; taps inside them still reach the menu's buttons.
        floatingActionsMenu.getGlobalVisibleRect(rect);
        if (floatingActionsMenu.isExpanded() && !rect.contains(x, y)) {
            hideShadeAndCollapse();
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Fades the shade to hiddenAlpha over animDuration and collapses the floating menu. Outside
     * taps, the back key and the menu's own collapse callback all call it.
     */
    public final void hideShadeAndCollapse() {
        shade.animate()
                .alpha(hiddenAlpha)
                .setDuration(animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Setting the alpha again when the animation ends pins the shade at
                        // exactly the target value.
                        shade.setAlpha(hiddenAlpha);
                    }
                });
        floatingActionsMenu.collapse();
    }

    /**
     * Static counterpart that fades the shade up to dimAlpha. It takes the activity as a parameter
     * because the anonymous menu listener calls it.
     */
    public static void dimShade(final BackupResetActivity activity) {
        activity.shade.animate()
                .alpha(activity.dimAlpha)
                .setDuration(activity.animDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        activity.shade.setAlpha(activity.dimAlpha);
                    }
                });
    }

    /**
     * A null file is ignored. A null view, as passed from onActivityResult, starts RestoreActivity
     * without a transition. RestoreActivity reads the archive location from the "file_path" extra.
     */
    public final void startRestore(File file, View view) {
        if (file != null) {
            Intent intent = new Intent(this, RestoreActivity.class);
            intent.putExtra("file_path", file.getPath());
            if (view == null) {
                startActivity(intent);
                return;
            }
            // Shared element transition of the thumbnail where supported
            startActivity(intent,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this,
                            view,
                            "thumbnail"
                    )
                            .toBundle()
            );
        }
    }

    /**
     * Rows come from backupFiles. A null entry, placed there by loadBackups, stands for the
     * divider between folder backups and added files.
     */
    class BackupRecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Filled only by loadBackups, which clears and refills it before notifyDataSetChanged.
         */
        public List<File> backupFiles = new ArrayList<>();

        public BackupRecyclerViewAdapter() {
        }

        /**
         * One holder type serves both backup rows and the divider, so the click handlers must cope
         * with a null entry.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(final View view) {
                // For the divider the entry is null, so startRestore does nothing. For a backup
                // row, the row's thumbnail view is passed as the shared element.
                BackupResetActivity.this.startRestore(backupFiles.get(this.getAdapterPosition()), view.findViewById(R.id.thumbnail));
            }

            @Override
            public boolean onLongClick(final View view) {
                // getAdapterPosition gives the holder's current index in backupFiles. A null
                // entry, the divider, makes the long press return false below.
                final File backupFile = backupFiles.get(this.getAdapterPosition());
                if (backupFile != null) {
                    final String backupPath = backupFile.getPath();
                    try {
                        // The three entry checks open the archive before the sheet appears, and an
                        // IOException skips the sheet and shows the invalid-backup toast instead.
                        // The flags are captured for the restore thread.
                        final boolean hasWallpaper = BackupResetUtils.containsEntry(backupPath, "wallpaper.png");
                        final boolean hasPrefs = BackupResetUtils.containsEntry(backupPath, "projekt.launcher_preferences.xml");
                        final boolean hasLauncherDb = BackupResetUtils.containsEntry(backupPath, "launcher.db");
                        View dialogView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null, false);
                        View dialogBase = dialogView.findViewById(R.id.dialog_base);
                        View shareContainer = dialogView.findViewById(R.id.share_container);
                        View restoreContainer = dialogView.findViewById(R.id.restore_container);
                        View deleteContainer = dialogView.findViewById(R.id.delete_container);
                        // The launcher theme preference, defaulting to "transparent_theme", picks
                        // the sheet's drawable and the colour painted below the screen. Any other
                        // value keeps the layout's own background and the window background as
                        // last set.
                        switch (Objects.requireNonNull(App.getLauncherPreferences().getString("pref_launcher_theme", "transparent_theme"))) {
                            case "black_theme":
                                dialogBase.setBackgroundResource(R.drawable.bg_bottom_sheet_black);
                                applySheetBackground(bottomSheetDialog, Color.BLACK);
                                break;
                            case "dark_theme":
                                dialogBase.setBackgroundResource(R.drawable.bg_bottom_sheet_dark);
                                applySheetBackground(bottomSheetDialog, BackupResetActivity.this.getResources().getColor(R.color.settings_window_color));
                                break;
                            case "transparent_theme":
                                dialogBase.setBackgroundResource(R.drawable.bg_bottom_sheet_transparent);
                                applySheetBackground(bottomSheetDialog, Color.BLACK);
                                break;
                            case "light_theme":
                                dialogBase.setBackgroundResource(R.drawable.bg_bottom_sheet_light);
                                // White below the navigation bar is used only from Android O,
                                // where applySheetBackground can also switch the bar to dark
                                // icons; earlier versions get black.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    applySheetBackground(bottomSheetDialog, Color.WHITE);
                                } else {
                                    applySheetBackground(bottomSheetDialog, Color.BLACK);
                                }
                                break;
                        }
                        final TextView title = dialogView.findViewById(R.id.title);
                        // Every occurrence of ".backup" is removed from the file name, e.g.
                        // "home.backup" becomes "home".
                        final String backupName = backupFile.getName().replace(".backup", "");
                        title.setText(backupName);
                        shareContainer.setOnClickListener(v -> {
                            bottomSheetDialog.dismiss();
                            // Allows sharing a file:// uri
                            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("application/octet-stream");
                            // The share text formats the app name and the backup name into the
                            // share_content string.
                            shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(BackupResetActivity.this.getString(R.string.share_content), BackupResetActivity.this.getString(R.string.app_name), backupName));
                            File file = new File(backupPath);
                            // A missing or unreadable file closes the sheet without offering a
                            // chooser.
                            if (file.exists() && file.canRead()) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                                BackupResetActivity.this.startActivity(Intent.createChooser(shareIntent, String.format(BackupResetActivity.this.getString(R.string.share_briefing), BackupResetActivity.this.getString(R.string.app_name))));
                            }
                        });
                        restoreContainer.setOnClickListener(v -> {
                            // The progress dialog is indeterminate and cannot be cancelled, so the
                            // user waits until the thread dismisses it.
                            final ProgressDialog progressDialog = ProgressDialog.show(v.getContext(), null, BackupResetActivity.this.getString(R.string.restore_loading), true, false);
                            new Thread() {
                                @Override
                                public void run() {
                                    // An IOException from either step skips finishRestore and is
                                    // shown; the dialog is still dismissed.
                                    try {
                                        // The three entry flags tell restoreBackup which parts the
                                        // archive holds. finishRestore runs only after
                                        // restoreBackup returns normally.
                                        BackupResetUtils.restoreBackup(BackupResetActivity.this, backupPath, hasWallpaper, hasPrefs, hasLauncherDb);
                                        BackupResetUtils.finishRestore(BackupResetActivity.this);
                                    } catch (IOException e) {
                                        // Toasts must be shown from the main thread, hence
                                        // runOnUiThread.
                                        runOnUiThread(() -> Toast.makeText(BackupResetActivity.this,
                                                R.string.backup_reset_restore_invalid, Toast.LENGTH_LONG).show());
                                    }
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }.start();
                        });
                        deleteContainer.setOnClickListener(v -> {
                            // Only a successful delete reloads the list, closes the sheet and
                            // names the file. If delete returns false, the sheet stays open with
                            // no message.
                            if (backupFile.delete()) {
                                BackupResetActivity.this.loadBackups();
                                bottomSheetDialog.dismiss();
                                Toast.makeText(view.getContext(), BackupResetActivity.this.getString(R.string.backup_delete_sucessfull, backupFile.getName()), Toast.LENGTH_LONG)
                                        .show();
                            }
                        });
                        // The freshly inflated view replaces the sheet's content from the previous
                        // long press.
                        bottomSheetDialog.setContentView(dialogView);
                        bottomSheetDialog.show();
                    } catch (IOException e) {
                        Toast.makeText(view.getContext(), R.string.backup_reset_restore_invalid, Toast.LENGTH_LONG).show();
                    }
                    // The long press is consumed for any non-null entry, even when the archive
                    // could not be read.
                    return true;
                }
                return false;
            }

            // Colours the window area below the screen height, behind the navigation bar
            public final void applySheetBackground(BottomSheetDialog sheet, int color) {
                // setLayerInsetTop needs API level 23, so older versions keep the window's default
                // background.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return;
                }
                Window window = sheet.getWindow();
                if (window != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // The outer layer has no colour set and draws nothing. The inner layer is
                    // pushed down by the display height, so only the area below the screen's
                    // height is painted. With heightPixels of 1920, the colour starts at y 1920,
                    // behind the navigation bar.
                    GradientDrawable outer = new GradientDrawable();
                    GradientDrawable inner = new GradientDrawable();
                    inner.setShape(GradientDrawable.RECTANGLE);
                    inner.setColor(color);
                    Drawable[] layers = new Drawable[]{outer, inner};
                    LayerDrawable bottomSheetBackground = new LayerDrawable(layers);
                    bottomSheetBackground.setLayerInsetTop(1, metrics.heightPixels);
                    window.setBackgroundDrawable(bottomSheetBackground);
                    // On O and later, a white background gets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    // so the navigation icons turn dark against it.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && color == Color.WHITE) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the divider and type 1 a backup row; onCreateViewHolder picks the layout
            // from this value.
            if (backupFiles.get(position) == null) {
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layoutId = (viewType == 0) ? R.layout.backup_imports_divider : R.layout.backup_select_item;
            View view = getLayoutInflater().inflate(layoutId, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            final TextView title = itemView.findViewById(R.id.title);
            TextView date = itemView.findViewById(R.id.date);
            ImageView thumbnailView = itemView.findViewById(R.id.thumbnail);
            ProgressBar progressBar = itemView.findViewById(R.id.progress_bar);
            final File backupFile = backupFiles.get(position);
            // The divider has no fields to fill, so null entries are skipped.
            if (backupFile != null) {
                final String backupPath = backupFile.getPath();
                // The tag records which file the row shows now. LoadThumbnailAsyncTask reads it
                // when it starts and compares it when it ends, so a recycled row ignores a stale
                // thumbnail.
                thumbnailView.setTag(backupPath);
                title.setText(backupFile.getName().replace(".backup", ""));
                // The date shown is the file's last-modified time in the default locale's date
                // format.
                Date lastModDate = new Date(new File(backupPath).lastModified());
                date.setText(String.format(getString(R.string.backup_last_modified),
                        DateFormat.getDateInstance().format(lastModDate)));
                // The progress bar stands in for the thumbnail until the task's onPostExecute
                // swaps them.
                thumbnailView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                try {
                    new LoadThumbnailAsyncTask(itemView).execute();
                } catch (OutOfMemoryError ignored) {
                    progressBar.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    thumbnailView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_image_available));
                    thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
            }
        }

        @Override
        public int getItemCount() {
            return backupFiles.size();
        }
    }

    /**
     * Being static, a running task holds no reference to the activity. The row view is held
     * weakly, and the result is dropped if the view has been collected.
     */
    private static class LoadThumbnailAsyncTask extends AsyncTask {
        /**
         * Set in the background when the read failed with a ZipException, meaning the file is not
         * a readable zip archive. Other IOExceptions only leave the thumbnail null.
         */
        public boolean zipError;
        public WeakReference<View> viewRef;
        /** The row's file when the task ran; the row may be bound to another file by its end. */
        public String backupPath;

        public LoadThumbnailAsyncTask(View view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public Object doInBackground(Object[] params) {
            Bitmap thumbnail = null;
            View view = viewRef.get();
            if (view != null) {
                final ImageView thumbnailView = view.findViewById(R.id.thumbnail);
                backupPath = (String) thumbnailView.getTag();
                try {
                    // preview.png is read from inside the archive and reduced to a quarter in each
                    // dimension, e.g. 1080 by 1920 becomes 270 by 480.
                    thumbnail = BackupResetUtils.readBitmap(backupPath, "preview.png");
                    if (thumbnail != null) {
                        thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, thumbnail.getWidth() / 4, thumbnail.getHeight() / 4);
                    }
                } catch (IOException e) {
                    this.zipError = e instanceof ZipException;
                }
            }
            // A null result means no preview, a read error or a row view that was already gone.
            return thumbnail;
        }

        @Override
        public void onPostExecute(Object o) {
            // onPostExecute runs on the main thread, so the row's views can be changed here.
            Bitmap thumbnail = (Bitmap) o;
            View v = viewRef.get();
            if (v != null) {
                final ImageView thumbnailView = v.findViewById(R.id.thumbnail);
                ProgressBar progressBar = v.findViewById(R.id.progress_bar);
                // A broken archive in a backup folder is deleted and the list reloaded; a file added
                // by hand is the user's own and stays.
                if (zipError && (backupPath.startsWith(hyperionBackupDir) || backupPath.startsWith(cflBackupDir))
                        && new File(backupPath).delete()) {
                    ((BackupResetActivity) thumbnailView.getContext()).loadBackups();
                } else if (backupPath.equals(thumbnailView.getTag())) {
                    // This branch also runs when the broken archive could not be deleted, so that
                    // row falls back to the placeholder image. A row bound to another file since
                    // waits for that file's task.
                    progressBar.setVisibility(View.GONE);
                    thumbnailView.setVisibility(View.VISIBLE);
                    // Null covers both a missing preview.png and a read error. FIT_CENTER shows
                    // the whole placeholder, while CENTER_CROP fills the frame with the preview.
                    if (thumbnail == null) {
                        thumbnailView.setImageResource(R.drawable.no_image_available);
                        thumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        thumbnailView.setImageBitmap(thumbnail);
                        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
        }
    }

    /**
     * Receives the file chosen through the browse button's chooser, which uses request code 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                if (uri != null) {
                    // FileUtils resolves the content URI to a file path; if that yields nothing,
                    // the URI's own path is used.
                    String path = FileUtils.getPathFromUri(this, uri);
                    if (TextUtils.isEmpty(path)) {
                        path = uri.getPath();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        SharedPreferences prefs = App.getPreferences();
                        // The set from getStringSet is copied before adding, because
                        // SharedPreferences requires that returned set not be modified. Being a
                        // set, it does not store a path twice. loadBackups lists the stored path
                        // under the divider, and the restore starts right away with no transition.
                        Set<String> files = prefs.getStringSet("added_restore_files", new HashSet<>());
                        Set<String> newFiles = new HashSet<>(files);
                        newFiles.add(path);
                        prefs.edit().putStringSet("added_restore_files", newFiles).apply();
                        startRestore(new File(path), null);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first undoes the floating menu while floatingActionsMenu.isExpanded()
        // holds. Only after that does it leave the activity.
        if (floatingActionsMenu.isExpanded()) {
            hideShadeAndCollapse();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity; true is returned for every item, handled or not.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up backups made in BackupActivity, files removed
        // elsewhere and paths stored by onActivityResult.
        this.loadBackups();
    }

    /**
     * Rebuilds the adapter's list from the files directly inside the two backup folders, then a
     * null divider and the stored added files that still resolve to an existing file. It also
     * writes the pruned path set back to preferences and toggles the placeholder.
     */
    public final void loadBackups() {
        List<File> files = new ArrayList<>();
        Set<File> backupDirs = new HashSet<>();
        backupDirs.add(new File(hyperionBackupDir));
        backupDirs.add(new File(cflBackupDir));
        // canListFiles carries whether the previous folder in iteration order existed. The else
        // branch is reached only when both are missing: a missing first folder sets it false, and
        // a missing second folder then fails both tests. If either exists, its files are listed
        // and the missing one adds nothing.
        boolean canListFiles = true;
        boolean missingBackupDirs = false;
        for (File backupDir : backupDirs) {
            if (canListFiles || backupDir.exists()) {
                canListFiles = backupDir.exists();
                if (canListFiles) {
                    // Subfolders are skipped, and a null result from listFiles adds nothing.
                    File[] backupFiles = backupDir.listFiles();
                    if (backupFiles != null) {
                        for (File backupFile : backupFiles) {
                            if (backupFile.isFile()) {
                                files.add(backupFile);
                            }
                        }
                    }
                }
            } else {
                // Neither backup folder exists: show nothing, not even added files
                files = Collections.emptyList();
                missingBackupDirs = true;
                break;
            }
        }
        if (!missingBackupDirs) {
            SharedPreferences preferences = App.getPreferences();
            // Paths picked through onActivityResult. The set is copied so entries can be removed
            // from the copy while the original is iterated.
            Set<String> pathSet = preferences.getStringSet("added_restore_files", new HashSet<>());
            Set<String> newPathSet = new HashSet<>(pathSet);
            if (pathSet.size() > 0) {
                int existingAddedFiles = pathSet.size();
                for (String path : pathSet) {
                    Uri uri = Uri.parse(path);
                    if (path.startsWith("content://")) {
                        if (uri == null) {
                            continue;
                        }
                        // Maps a /media/... content path onto external storage
                        String realPath = uri.getPath();
                        if (realPath != null && realPath.startsWith("/media/")) {
                            // substring(6) drops "/media" and keeps the following slash, e.g.
                            // "/media/Download/a.backup" becomes the storage root plus
                            // "/Download/a.backup".
                            realPath = Environment.getExternalStorageDirectory().getPath() + realPath.substring(6);
                        }
                        if (new File(realPath).exists()) {
                            continue;
                        }
                    } else if (new File(path).exists()) {
                        continue;
                    }
                    --existingAddedFiles;
                }
                // The divider and added files appear only if at least one stored path resolves;
                // otherwise newPathSet stays equal to the stored set.
                if (existingAddedFiles > 0) {
                    // null marks the divider before the added files
                    files.add(null);
                    for (String path : pathSet) {
                        Uri uri = Uri.parse(path);
                        // The second pass adds a path that exists as a file directly and otherwise
                        // maps its URI path the same way as above. A path that resolves neither
                        // way is removed from newPathSet.
                        if (new File(path).exists()) {
                            files.add(new File(path));
                        } else if (uri != null) {
                            String realPath = uri.getPath();
                            if (realPath != null && realPath.startsWith("/media/")) {
                                realPath = Environment.getExternalStorageDirectory().getPath() + realPath.substring(6);
                            }
                            if (new File(realPath).exists()) {
                                files.add(new File(realPath));
                                continue;
                            }
                            newPathSet.remove(path);
                        } else {
                            newPathSet.remove(path);
                        }
                    }
                }
            }
            // The set is written back even when nothing changed; with every stored path missing,
            // the same set is saved again.
            preferences.edit().putStringSet("added_restore_files", newPathSet).apply();
        }
        // The adapter's list is replaced in place and redrawn. With both folders missing, files is
        // empty, so the placeholder shows.
        this.adapter.backupFiles.clear();
        this.adapter.backupFiles.addAll(files);
        this.adapter.notifyDataSetChanged();
        setPlaceholderVisible(this.adapter.backupFiles.size() == 0);
    }
}
