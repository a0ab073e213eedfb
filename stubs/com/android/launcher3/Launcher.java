/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragLayer;
import com.android.launcher3.graphics.LauncherIcons;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import projekt.launcher.providers.CustomIconProvider;
import projekt.launcher.utils.CustomShortcutsUtil;
import projekt.launcher.utils.IconUtils;
import projekt.launcher.views.smartspace.SmartspaceView;

/**
 * The home screen: it shows the launcher's root layout (workspace with the smartspace container,
 * dock, drag layer) and registers itself as the running launcher.
 */
public class Launcher extends BaseActivity implements LauncherExterns {
    private LauncherCallbacks mLauncherCallbacks;
    private boolean mStarted;
    private ActionMode mCurrentActionMode;
    private final LauncherStateManager mStateManager = new LauncherStateManager(this);
    private final RotationHelper mRotationHelper = new RotationHelper(this);
    private final DragController mDragController = new DragController(this);
    /** The stand-in's home screen has one page and never scrolls: the wallpaper stays centred. */
    private static final float WALLPAPER_OFFSET = 0.5f;

    /**
     * The launcher a context belongs to. A context of another activity (a settings preview) gets
     * the running launcher.
     */
    public static Launcher getLauncher(Context context) {
        // This stub unwraps any number of context wrappers and falls back to the running launcher,
        // or null when there is none. Launcher3 unwraps only one level and casts the result to
        // Launcher.
        while (context instanceof ContextWrapper) {
            if (context instanceof Launcher) {
                return (Launcher) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return LauncherAppState.INSTANCE == null ? null : LauncherAppState.INSTANCE.mLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance(this, false);
        app.mLauncher = this;
        mDeviceProfile = app.mInvariantDeviceProfile.getDeviceProfile(this);
        getTheme().applyStyle(R.style.LauncherDefaults, false);
        setContentView(R.layout.launcher);
        placeWidgets();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState);
        }
    }

    /**
     * Places the app's widgets as the widget settings say, with the settings' defaults: the
     * smartspace on the home screen, in the dock or hidden; the search bar (HotseatQsbWidget) in
     * the dock and on the home screen; the drawer's search box shown or hidden.
     */
    private void placeWidgets() {
        SharedPreferences prefs = getSharedPrefs();
        View smartspace = findViewById(R.id.search_container_workspace);
        if (prefs.getBoolean("pref_show_smartspace_in_dock", false)) {
            ((ViewGroup) smartspace.getParent()).removeView(smartspace);
            getHotseat().addView(smartspace);
        } else if (!prefs.getBoolean("pref_smartspace", true)) {
            smartspace.setVisibility(View.GONE);
        }
        if (prefs.getBoolean("pref_show_dock_search_bar", true)) {
            getLayoutInflater().inflate(R.layout.search_container_hotseat, getHotseat());
        }
        if (prefs.getBoolean("pref_show_workspace_search_bar", false)) {
            getLayoutInflater().inflate(R.layout.search_container_hotseat, findViewById(R.id.workspace_top));
        }
        // The dock, with the widgets it holds, is the profile's dock; the home screen's page ends
        // where it begins.
        getHotseat().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mDeviceProfile.hotseatBarSizePx = getHotseat().getMeasuredHeight();
        ((ViewGroup.MarginLayoutParams) findViewById(R.id.workspace_icons).getLayoutParams())
                .bottomMargin = mDeviceProfile.hotseatBarSizePx;
        ((AllAppsContainerView) getAppsView()).mSearchInput.setVisibility(
                prefs.getBoolean("pref_show_drawer_search_bar", true) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindAllApplications();
        // The workspace's smartspace refreshes each time the home screen shows.
        ((SmartspaceView) findViewById(R.id.search_container_workspace)).resume();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((SmartspaceView) findViewById(R.id.search_container_workspace)).pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStarted = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onDestroy();
        }
        if (LauncherAppState.INSTANCE != null && LauncherAppState.INSTANCE.mLauncher == this) {
            LauncherAppState.INSTANCE.mLauncher = null;
        }
    }

    @Override
    public void setLauncherCallbacks(LauncherCallbacks callbacks) {
        mLauncherCallbacks = callbacks;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Back in the launcher: closes what floats over the home screen, else leaves the drawer.
     * False when there was nothing to close, so the app may use the key itself.
     */
    public boolean closeOnBack() {
        AbstractFloatingView open = AbstractFloatingView.getOpenView(this, AbstractFloatingView.class);
        if (open != null) {
            open.close(true);
        } else if (mStateManager.getState() != LauncherState.NORMAL) {
            mStateManager.goToState(LauncherState.NORMAL);
        } else {
            return false;
        }
        return true;
    }

    public LauncherStateManager getStateManager() {
        return mStateManager;
    }

    public RotationHelper getRotationHelper() {
        return mRotationHelper;
    }

    public DragController getDragController() {
        return mDragController;
    }

    /** The drawer of all apps. */
    public View getAppsView() {
        return findViewById(R.id.apps_view);
    }

    public SharedPreferences getSharedPrefs() {
        return Utilities.getPrefs(this);
    }

    /** The page left of the home screen (the feed), which another app draws. */
    public interface LauncherOverlay {
    }

    /** How the overlay tells the launcher it is scrolled in. */
    public interface LauncherOverlayCallbacks {
    }

    public Workspace getWorkspace() {
        return findViewById(R.id.workspace);
    }

    /** The layer that holds popups and bottom sheets. */
    public DragLayer getDragLayer() {
        return findViewById(R.id.drag_layer);
    }

    /** The dock; the all-apps scrim draws its background. */
    public Hotseat getHotseat() {
        return findViewById(R.id.hotseat);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mCurrentActionMode = mode;
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        mCurrentActionMode = null;
    }

    /** Ends a running action mode (e.g. text selection) before something else is shown. */
    public void finishAutoCancelActionMode() {
        // This stub finishes any action mode. Launcher3 finishes only one tagged for auto-cancel
        // and returns whether it did.
        if (mCurrentActionMode != null) {
            mCurrentActionMode.finish();
        }
    }

    /** The workspace is locked while the model loads; the stand-in loads before it is shown. */
    public boolean isWorkspaceLocked() {
        return false;
    }

    /** The wallpaper's last horizontal offset (0..1), to draw it as the home screen shows it. */
    public float getLastWallpaperOffsetX() {
        return WALLPAPER_OFFSET;
    }

    public float getLastWallpaperOffsetY() {
        return WALLPAPER_OFFSET;
    }

    /**
     * Set while the launcher's views are drawn into a bitmap (the backup's preview). The
     * stand-in draws nothing differently for it, so there is nothing to switch.
     */
    public void setIsTakingScreenshot(boolean isTakingScreenshot) {
    }

    /**
     * Shows the model's apps in the app drawer, by name, and the items stored for the home screen
     * and the dock whose apps the model shows, each on the grid of the settings, with the icon
     * and title of the app's icon provider and icon cache and the app's icon styling. A
     * long-press opens the app's popup shortcuts.
     */
    public void bindAllApplications() {
        // This stub takes no app list and rebuilds the home screen, dock and drawer from the model
        // on every resume. Launcher3's bindAllApplications gets the loaded apps from its loader
        // and passes them to the drawer.
        LauncherAppState app = LauncherAppState.getInstance(this, false);
        InvariantDeviceProfile idp = app.mInvariantDeviceProfile;
        idp.loadGrid(this);
        CellLayout workspace = findViewById(R.id.workspace_icons);
        CellLayout hotseat = getHotseat().mContent;
        CellLayout drawer = ((AllAppsContainerView) findViewById(R.id.apps_view)).mAppsList;
        workspace.setGridSize(idp.numColumns, idp.numRows);
        hotseat.setGridSize(idp.numHotseatIcons, 1);
        drawer.setGridSize(idp.numAllAppsColumns, idp.numAllAppsRows);
        workspace.removeAllViews();
        hotseat.removeAllViews();
        drawer.removeAllViews();
        CustomIconProvider provider = (CustomIconProvider) app.mIconCache.mIconProvider;
        List<AppInfo> apps;
        synchronized (app.mModel.mApps) {
            apps = new ArrayList<>(app.mModel.mApps);
        }
        apps.sort(Comparator.comparing(info -> info.title.toString()));
        Set<ComponentKey> shown = new HashSet<>();
        for (AppInfo info : apps) {
            LauncherActivityInfo lai = LauncherAppsCompat.getInstance(this)
                    .resolveActivity(info.intent, info.user);
            if (lai == null) {
                continue;
            }
            shown.add(new ComponentKey(info.componentName, info.user));
            IconCache.CacheEntry entry = app.mIconCache.getCacheEntry(lai);
            info.title = entry.title;
            info.iconBitmap = LauncherIcons.createIconBitmap(provider.getIcon(lai, 0, true), this);
            BubbleTextView drawerIcon = addIcon(drawer);
            drawerIcon.applyFromApplicationInfo(info);
            IconUtils.applyAllAppsStyle(drawerIcon);
        }
        // The dock starts with up to half its columns of apps.
        for (ShortcutInfo item : app.mLauncherProvider.loadItems(apps, idp.numHotseatIcons / 2)) {
            LauncherActivityInfo lai = LauncherAppsCompat.getInstance(this)
                    .resolveActivity(item.intent, item.user);
            if (lai == null || !shown.contains(new ComponentKey(lai.getComponentName(), item.user))) {
                continue;
            }
            IconCache.CacheEntry entry = app.mIconCache.getCacheEntry(lai);
            item.originalTitle = entry.title;
            if (TextUtils.isEmpty(item.title)) {
                item.title = entry.title;
            }
            item.originalIcon = LauncherIcons.createIconBitmap(lai.getIcon(0), this);
            item.iconBitmap = LauncherIcons.createIconBitmap(provider.getItemIcon(item, 0, true), this);
            BubbleTextView icon = addIcon(item.container == Favorites.CONTAINER_HOTSEAT ? hotseat : workspace);
            icon.applyIcon(item.iconBitmap, item);
            icon.setText(item.title);
            icon.setTag(item);
            IconUtils.updateIconStyle(icon, true);
        }
    }

    /** Starts the app of a tapped icon; its intent opens the app in its own task. */
    public boolean startActivitySafely(View v, Intent intent, ItemInfo item) {
        // This stub does not catch a failed start, ignores v and item, and always returns true.
        // Launcher3 catches the start failing, shows a toast and returns false.
        startActivity(intent);
        return true;
    }

    private BubbleTextView addIcon(ViewGroup parent) {
        BubbleTextView icon = new BubbleTextView(this);
        icon.setGravity(Gravity.CENTER_HORIZONTAL);
        icon.setSingleLine(true);
        icon.setTextColor(Color.WHITE);
        icon.setOnClickListener(v -> {
            ItemInfo item = (ItemInfo) v.getTag();
            startActivitySafely(v, item.getIntent(), item);
        });
        // A long-press here only opens the popup, with no deep shortcuts or notifications, and
        // starts no drag. In Launcher3 a long-press also starts dragging the icon.
        icon.setOnLongClickListener(v -> {
            if (PopupContainerWithArrow.getOpen(this) != null) {
                return false;
            }
            PopupContainerWithArrow popup = (PopupContainerWithArrow) getLayoutInflater()
                    .inflate(R.layout.popup_container, getDragLayer(), false);
            popup.populateAndShow(icon, Collections.emptyList(), Collections.emptyList(),
                    Arrays.asList(new CustomShortcutsUtil.AppInfo(), new CustomShortcutsUtil.Edit()));
            return true;
        });
        parent.addView(icon);
        return icon;
    }
}
