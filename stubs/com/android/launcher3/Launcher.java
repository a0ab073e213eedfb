/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import com.android.launcher3.dragndrop.DragLayer;

import projekt.launcher.views.smartspace.SmartspaceView;

/**
 * The home screen: it shows the launcher's root layout (workspace with the smartspace container,
 * dock, drag layer) and registers itself as the running launcher.
 */
public class Launcher extends BaseActivity implements LauncherExterns {
    private LauncherCallbacks mLauncherCallbacks;
    private boolean mStarted;
    private ActionMode mCurrentActionMode;
    /** The stand-in's home screen has one page and never scrolls: the wallpaper stays centred. */
    private static final float WALLPAPER_OFFSET = 0.5f;

    /**
     * The launcher a context belongs to. A context of another activity (a settings preview) gets
     * the running launcher.
     */
    public static Launcher getLauncher(Context context) {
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
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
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

    /** The layer that holds popups and bottom sheets. */
    public DragLayer getDragLayer() {
        return findViewById(R.id.drag_layer);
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
}
