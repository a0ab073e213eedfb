/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Intent;
import android.os.Bundle;

/**
 * The home screen: it shows the launcher's root layout (workspace with the smartspace container,
 * dock, drag layer) and registers itself as the running launcher.
 */
public class Launcher extends BaseActivity implements LauncherExterns {
    private LauncherCallbacks mLauncherCallbacks;
    private boolean mStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LauncherAppState app = LauncherAppState.getInstance(this, false);
        app.mLauncher = this;
        mDeviceProfile = app.mInvariantDeviceProfile.getDeviceProfile(this);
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
        if (mLauncherCallbacks != null) {
            mLauncherCallbacks.onResume();
        }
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
}
