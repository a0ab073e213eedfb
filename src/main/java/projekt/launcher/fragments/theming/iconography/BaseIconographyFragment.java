package projekt.launcher.fragments.theming.iconography;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.compatuioverrides.WallpaperColorInfo;
import com.android.launcher3.util.Themes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.utils.WallpaperUtils;

/**
 * Base class used for the previews, shows preview icons with respective design values
 */
public abstract class BaseIconographyFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set only when the view is created and null before that. createPreviewIcon and the loading
     * task rely on it.
     */
    public Context context;

    //The container holding the icons
    public LinearLayout previewContainer;

    //Action bar elevation before the preview was shown
    public float previousElevation;

    //Scaling factor for the cell height
    public float cellHeightScale;

    //Holds information about installed apps
    public List<AppInfo> appInfos = new ArrayList<>();

    //App settings
    public final SharedPreferences preferences = App.getPreferences();

    /**
     * Empty until onCreate reads the key a subclass stored. No case matches the empty string, so
     * the icons then get no style.
     */
    public String extendingClass = "";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    //Restores the action bar elevation
    @Override
    public void onPause() {
        // Assumes the host activity is a SettingsActivity. Puts back the elevation saved when the
        // view was created.
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setElevation(previousElevation);
        super.onPause();
    }

    //Reloads the background and recreates the preview icons
    @Override
    public void onResume() {
        super.onResume();
        refreshPreviews(true, true);
    }

    //Creates a bubble text view
    public final BubbleTextView createPreviewIcon() {
        // When the fragment's resources are unavailable, a running launcher must exist, because
        // its resources are used instead.
        Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
        DeviceProfile dp = LauncherAppState.INSTANCE.mInvariantDeviceProfile
                .getDeviceProfile(context);
        Resources res = (getActivity() != null && isAdded()) ? getResources() : launcher.getResources();
        int previewIconSize = dp.previewCellHeightPx;
        // The height adds icon padding above and below, and the width is cellHeight × (scale / 2).
        // With previewCellHeightPx 100, padding 8 and scale 2.0, cellHeight is 116 and the width
        // is 116.
        int cellHeight = previewIconSize + 2 * dp.iconDrawablePaddingOriginalPx;

        BubbleTextView icon = (BubbleTextView) View.inflate(context, R.layout.all_apps_icon, null);
        // This is 0 when no launcher is running. The style methods may set another color.
        icon.setTextColor(BaseIconographyFragment.getWorkspaceTextColor());

        LinearLayout.LayoutParams iconParams =
                new LinearLayout.LayoutParams((int) (cellHeight * (cellHeightScale / 2)), cellHeight);
        iconParams.gravity = Gravity.CENTER;
        iconParams.leftMargin = res.getDimensionPixelSize(R.dimen.icon_preview_icon_margin_side);

        icon.setLayoutParams(iconParams);
        return icon;
    }


    /* Randomizes the icons used for the icon preview
    * A random set of icons is chosen
    * and styles are applied depending on which class is extending it */
    public final void randomizeIcons() {
        // Shuffles the whole list and takes the first four, so appInfos needs at least four
        // entries or get(i) throws.
        Collections.shuffle(appInfos);

        IconsHandler iconsHandler = LauncherAppState.INSTANCE.mIconsHandler;
        // Read once, before the loop. Old children are fetched by index before any removal, since
        // removals happen only in the end actions after the 250 ms fade. A non-zero count is
        // expected to be at least four.
        int currentIconCount = previewContainer.getChildCount();
        for (int i = 0; i < 4; i++) {
            AppInfo appInfo = appInfos.get(i);
            BubbleTextView icon = createPreviewIcon();
            icon.setAlpha(0.0f);

            // The bitmap is loaded once and kept on the AppInfo, so later shuffles reuse it.
            if (appInfo.iconBitmap == null) {
                appInfo.iconBitmap = IconsHandler.toBitmap(iconsHandler.getIcon(appInfo.componentName));
            }
            icon.applyFromApplicationInfo(appInfo);

            // Only these three names apply a style. Any other value leaves the inflated defaults.
            if (extendingClass != null)
                switch (extendingClass) {
                    case "Homescreen":
                        applyWorkspaceStyle(icon);
                        break;
                    case "Dock":
                        applyDockStyle(icon);
                        break;
                    case "AppDrawer":
                        applyDrawerStyle(icon);
                        break;
                }

            ViewPropertyAnimator animator;
            if (currentIconCount > 0) {
                final View prevView = previewContainer.getChildAt(i);
                animator = prevView.animate()
                        .alpha(0.0f)
                        .setDuration(250)
                        .withEndAction(() -> {
                            // The new icon is appended rather than placed at index i, so the final
                            // order follows the order in which the fades end.
                            previewContainer.removeView(prevView);
                            previewContainer.addView(icon);
                            icon.animate().alpha(1.0f).setDuration(250).start();
                        });
            } else {
                // On the first fill, icons are added at once and fade in from the alpha of 0 set
                // above.
                previewContainer.addView(icon);
                animator = icon.animate().alpha(1.0f).setDuration(250);
            }
            animator.start();
        }
    }

    /* Removes the action bar elevation, builds the preview container
    * above the preferences, applies the correct text color
    * and starts loading the wallpaper and the app icons */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The context and the action bar elevation are captured here. The elevation is zeroed, and
        // onPause and onDestroy restore it.
        context = getContext();
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            previousElevation = actionBar.getElevation();
            actionBar.setElevation(0f);
        }
        Resources res = getResources();
        TypedValue value = new TypedValue();
        // Resolves references and reads the dimension as a float scale factor.
        getResources().getValue(R.dimen.config_iconPreviewCellHeightScaleFactor, value,
                true);
        cellHeightScale = value.getFloat();
        View previewLayoutContainer = inflater.inflate(R.layout.icon_preview_container, null, false);
        TextView previewText = previewLayoutContainer.findViewById(R.id.icon_preview_text);

        ImageView iconsRandomizeButton = previewLayoutContainer.findViewById(R.id.icon_randomize_icon);
        // Until the icon task has handed over the apps, there is nothing to shuffle.
        iconsRandomizeButton.setOnClickListener(v -> {
            if (!appInfos.isEmpty()) randomizeIcons();
        });
        previewContainer = previewLayoutContainer.findViewById(R.id.icon_preview_container);

        int workspaceTextColor;
        // The launcher text color is used for the light theme or a dark wallpaper, otherwise the
        // dark workspace color. A missing theme preference counts as "transparent_theme".
        if ("light_theme".equals(preferences.getString("pref_launcher_theme",
                "transparent_theme")) || WallpaperColorInfo.getInstance(getContext()).mIsDark) {
            workspaceTextColor = getWorkspaceTextColor();
        } else {
            workspaceTextColor = res.getColor(R.color.workspace_text_color_dark);
        }
        previewText.setTextColor(workspaceTextColor);

        iconsRandomizeButton.setColorFilter(workspaceTextColor);
        // The preview takes the elevation the action bar had before it was zeroed.
        previewLayoutContainer.setElevation(previousElevation);
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // The height is the scaled cell plus bottom padding. With previewCellHeightPx 100, scale
        // 1.5 and padding 24, that gives 150 + 24 = 174 px.
        int previewIconSize = (int) (LauncherAppState.INSTANCE.mInvariantDeviceProfile
                .getDeviceProfile(context).previewCellHeightPx * cellHeightScale);
        int containerHeight = previewIconSize + res.getDimensionPixelSize(R.dimen.icon_preview_padding_bottom);

        // The preview fills the parent's width.
        previewLayoutContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, containerHeight));

        WallpaperUtils.LoadwallpaperAsyncTask wallpaperTask = new WallpaperUtils.LoadwallpaperAsyncTask(previewLayoutContainer, null, containerHeight);
        wallpaperTask.execute();

        // The icon task loads the apps in the background, then puts them in appInfos in place of
        // those of an earlier view and calls randomizeIcons.
        LoadIconAsyncTask iconAsyncTask = new LoadIconAsyncTask(previewLayoutContainer.findViewById(R.id.progress_bar), this, appInfos);
        iconAsyncTask.execute();
        // Index 0 puts the preview above the preference list. If super returns null, the preview
        // is not attached.
        if (root != null)
            root.addView(previewLayoutContainer, 0);
        return root;
    }

    /* Returns the workspace text color of the running launcher,
    * or 0 when no launcher is running */
    public static int getWorkspaceTextColor() {
        // Also returns 0 when LauncherAppState.INSTANCE is null.
        LauncherAppState appState = LauncherAppState.INSTANCE;
        int workspaceTextColor;
        if (appState != null && appState.mLauncher != null) {
            workspaceTextColor = Themes.getAttrColor(appState.mLauncher,
                    R.attr.workspaceTextColor);
        } else {
            workspaceTextColor = 0;
        }
        return workspaceTextColor;
    }

    /* Refreshes the preview
    * applies new styles to icons
    * depending on the current view that the user is on */
    public final void refreshPreviews(final boolean reloadDrawer, final boolean updateAll) {
        // Nothing happens while the view is null.
        View root = getView();
        if (root == null) return;

        if (reloadDrawer) {
            View drawerBackground = root.findViewById(R.id.icon_preview_container_root);
            int cellHeight = (int) (LauncherAppState.getInstance(context, false).mInvariantDeviceProfile
                    .getDeviceProfile(context).previewCellHeightPx * cellHeightScale);
            int containerHeight = getResources().getDimensionPixelSize(R.dimen.icon_preview_padding_bottom)
                    + cellHeight;
            drawerBackground.setBackground(WallpaperUtils.getWallpaperDrawable(getContext(), containerHeight));
        }

        LinearLayout iconsContainer = root.findViewById(R.id.icon_preview_container);
        // The count is read once. Each replacement removes at i and inserts at i, so the count and
        // the later indices stay valid.
        int count = iconsContainer.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = iconsContainer.getChildAt(i);
            if (child instanceof BubbleTextView) {
                BubbleTextView icon = (BubbleTextView) child;
                //Recreates each view
                if (updateAll) {
                    final BubbleTextView newIcon = createPreviewIcon();
                    // Text, icon and description are copied from the old view, because the new
                    // view is freshly inflated.
                    newIcon.setText(icon.getText());
                    newIcon.setIcon(icon.getIcon());
                    newIcon.setContentDescription(icon.getContentDescription());
                    if (extendingClass != null)
                        switch (extendingClass) {
                            case "Homescreen":
                                applyWorkspaceStyle(newIcon);
                                break;
                            case "Dock":
                                applyDockStyle(newIcon);
                                break;
                            case "AppDrawer":
                                applyDrawerStyle(newIcon);
                                break;
                        }
                    newIcon.setIcon(newIcon.getIcon());
                    iconsContainer.removeView(icon);
                    iconsContainer.addView(newIcon, i);
                } else {
                    //Applies new styling without recreating
                    if (extendingClass != null)
                        switch (extendingClass) {
                            case "Homescreen":
                                applyWorkspaceStyle(icon);
                                break;
                            case "Dock":
                                applyDockStyle(icon);
                                break;
                            case "AppDrawer":
                                applyDrawerStyle(icon);
                                break;
                        }
                    icon.setIcon(icon.getIcon());
                }
            }
        }
    }

    //Reads which subclass is showing the preview from the bundle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A subclass stores the key before it calls super.onCreate, so the key is present by this
        // point. savedInstanceState must be non-null here.
        super.onCreate(savedInstanceState);
        if (savedInstanceState.containsKey("bundle_extending_class"))
            extendingClass = savedInstanceState.getString("bundle_extending_class");
    }

    /* Applies style to the preview icon
    * based on if the custom text and icon color
    * key is set to true or not */
    public final void applyWorkspaceStyle(BubbleTextView icon) {
        // With custom styling off, only the text color is reset, and size, label and lines keep
        // whatever the view had. That is why toggling the enable key recreates the icons instead
        // of restyling them in place.
        if (!preferences.getBoolean("pref_enable_custom_workspace_icon_text_color", false)) {
            icon.setTextColor(getWorkspaceTextColor());
            return;
        }

        boolean customColor = preferences.getBoolean("pref_custom_workspace_icon_text_color_toggle", false);
        boolean labelVisibility = preferences.getBoolean("pref_enable_workspace_icon_text", true);
        int customIconSize = preferences.getInt("pref_custom_workspace_icon_size", 100);
        // The default text size is the view's original size, so an unset preference leaves it
        // unchanged.
        int customTextSize = preferences.getInt("pref_custom_workspace_icon_text_size", icon.mOriginalTextSize);
        int customTextColor = preferences.getInt("pref_custom_workspace_icon_text_color", Color.WHITE);

        // The stored size is offset by mOriginalIconSizeDiff: 120 with a diff of 10 gives 130.
        icon.setIconSize(customIconSize + icon.mOriginalIconSizeDiff);
        // The text size is set only while the label is visible.
        if (labelVisibility) icon.setTextSize(customTextSize);
        if (customColor) icon.setTextColor(customTextColor);
        else icon.setTextColor(getWorkspaceTextColor());

        icon.setTextVisibility(labelVisibility);
        // One preference drives both calls. Off gives a single line with a maximum of 1, and on
        // gives a maximum of 2.
        icon.setSingleLine(!preferences.getBoolean("pref_enable_icon_multiple_lines_workspace", false));
        icon.setMaxLines(preferences.getBoolean("pref_enable_icon_multiple_lines_workspace", false) ? 2 : 1);

        //Loads the icon depending on the previously set parameters such as ui scale, size, ...)
        icon.setIcon(icon.getIcon());
    }

    /* Applies style to the preview icon
    * based on if the custom text and icon color
    * key is set to true or not */
    public final void applyDockStyle(BubbleTextView icon) {
        // With custom styling off, dock labels are hidden. With it on, they also default to
        // hidden.
        if (!preferences.getBoolean("pref_enable_custom_dock_icon_text_color", false)) {
            icon.setTextColor(getWorkspaceTextColor());
            icon.setTextVisibility(false);
            return;
        }

        boolean labelVisibility = preferences.getBoolean("pref_enable_dock_icon_text", false);
        boolean customColor = preferences.getBoolean("pref_custom_dock_icon_text_color_toggle", false);
        int customIconSize = preferences.getInt("pref_custom_dock_icon_size", 100);
        // Unlike the workspace and drawer styles, the dock text size defaults to 10 rather than
        // the view's original size.
        int customTextSize = preferences.getInt("pref_custom_dock_icon_text_size", 10);
        int customTextColor = preferences.getInt("pref_custom_dock_icon_text_color", Color.WHITE);

        icon.setIconSize(customIconSize + icon.mOriginalIconSizeDiff);
        if (labelVisibility) icon.setTextSize(customTextSize);
        if (customColor) icon.setTextColor(customTextColor);
        else icon.setTextColor(getWorkspaceTextColor());

        icon.setTextVisibility(labelVisibility);

        //Loads the icon depending on the previously set parameters such as ui scale, size, ...)
        icon.setIcon(icon.getIcon());
    }

    /* Applies style to the preview icon
    * based on if the custom text and icon color
    * key is set to true or not */
    public final void applyDrawerStyle(BubbleTextView icon) {
        // These are the keys of the app drawer screen. The off path only resets the text color, as
        // in applyWorkspaceStyle.
        if (!preferences.getBoolean("pref_enable_custom_icon_text_color", false)) {
            icon.setTextColor(getWorkspaceTextColor());
            return;
        }

        boolean customColor = preferences.getBoolean("pref_custom_icon_text_color_toggle", false);
        boolean labelVisibility = preferences.getBoolean("pref_enable_app_drawer_label_label", true);
        int customIconSize = preferences.getInt("pref_custom_icon_size", 100);
        int customTextSize = preferences.getInt("pref_custom_icon_text_size", icon.mOriginalTextSize);
        int customTextColor = preferences.getInt("pref_custom_icon_text_color", Color.WHITE);

        icon.setIconSize(customIconSize + icon.mOriginalIconSizeDiff);
        if (labelVisibility) icon.setTextSize(customTextSize);
        if (customColor) icon.setTextColor(customTextColor);
        else icon.setTextColor(getWorkspaceTextColor());

        icon.setTextVisibility(labelVisibility);
        icon.setSingleLine(!preferences.getBoolean("pref_enable_icon_multiple_lines", false));
        icon.setMaxLines(preferences.getBoolean("pref_enable_icon_multiple_lines", false) ? 2 : 1);

        //Loads the icon depending on the previously set parameters such as ui scale, size, ...)
        icon.setIcon(icon.getIcon());
    }

    //Updates the preview when one of its preferences changes
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Keys from all three screens are handled, but the style applied follows extendingClass. A
        // key from another screen therefore restyles this screen's icons.
        // Android 11 and later report clear() with a null key, which names no key of this screen.
        if (key == null) {
            return;
        }
        switch (key) {
            //Restyles the existing icons
            case "pref_custom_icon_text_color_toggle":
            case "pref_custom_workspace_icon_text_color_toggle":
            case "pref_custom_dock_icon_text_color_toggle":
                refreshPreviews(false, false);
                break;
            /* Creates new icon views in place of the old ones
            * and applies the styles to them */
            case "pref_enable_custom_icon_text_color":
            case "pref_enable_custom_dock_icon_text_color":
            case "pref_enable_custom_workspace_icon_text_color":
                refreshPreviews(false, true);
                break;
            //Changes the value for multiple lines
            case "pref_enable_icon_multiple_lines_workspace":
            case "pref_enable_icon_multiple_lines":
                refreshPreviews(false, false);
                break;
            //Changes icon size, label size, label visibility and text color
            case "pref_custom_icon_size":
            case "pref_custom_workspace_icon_size":
            case "pref_custom_dock_icon_size":
            case "pref_custom_icon_text_size":
            case "pref_custom_workspace_icon_text_size":
            case "pref_custom_dock_icon_text_size":
            case "pref_custom_icon_text_color":
            case "pref_custom_workspace_icon_text_color":
            case "pref_custom_dock_icon_text_color":
            case "pref_enable_app_drawer_label_label":
            case "pref_enable_workspace_icon_text":
            case "pref_enable_dock_icon_text":
                refreshPreviews(false, false);
                break;
        }
    }

    /* Stops listening for preference changes
    * and restores the action bar elevation */
    @Override
    public void onDestroy() {
        // Matches the registration that a subclass makes during setup.
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) actionBar.setElevation(previousElevation);

        super.onDestroy();
    }

    /**
     * Holds the fragment and the progress bar weakly, so a running task does not keep them alive.
     */
    private static class LoadIconAsyncTask extends AsyncTask<Void, Void, List<AppInfo>> {
        public final WeakReference<BaseIconographyFragment> fragmentRef;
        public final WeakReference<View> viewRef;

        public LoadIconAsyncTask(View progressBar, BaseIconographyFragment fragment, List<AppInfo> appsList) {
            super();
            fragmentRef = new WeakReference<>(fragment);
            viewRef = new WeakReference<>(progressBar);
        }

        @Override
        public List<AppInfo> doInBackground(Void... nothing) {
            BaseIconographyFragment fragment = fragmentRef.get();
            if (fragment == null) return null;
            List<AppInfo> loaded = new ArrayList<>();

            // Runs off the main thread and builds one AppInfo per launcher activity for the
            // current user.
            List<LauncherActivityInfo> lais = Utilities.getLauncherItems(fragment.getContext());
            UserHandle user = android.os.Process.myUserHandle();
            for (int i = 0, size = lais.size(); i < size; ++i) {
                final LauncherActivityInfo lai = lais.get(i);
                AppInfo appInfo = new AppInfo(contextOf(fragment), lai, user);
                appInfo.title = lai.getLabel();
                loaded.add(appInfo);
            }
            return loaded;
        }

        @Override
        public void onPostExecute(List<AppInfo> result) {
            View view = viewRef.get();
            // The progress bar is hidden even when the fragment is gone. Icons are placed only if
            // the fragment is still reachable and not detached.
            if (view != null) view.setVisibility(View.GONE);
            BaseIconographyFragment fragment = fragmentRef.get();
            if (fragment != null && !fragment.isDetached()) {
                appInfosOf(fragment).clear();
                appInfosOf(fragment).addAll(result);
                randomizeIconsOf(fragment);
            }
        }
    }

    //Returns the context to use
    public static Context contextOf(BaseIconographyFragment fragment) {
        return fragment.context;
    }

    //Returns the list of app information
    public static List appInfosOf(BaseIconographyFragment fragment) {
        return fragment.appInfos;
    }

    //Shuffles the icons to be shown
    public static void randomizeIconsOf(BaseIconographyFragment fragment) {
        fragment.randomizeIcons();
    }
}
