/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.animation.ValueAnimator;
import android.view.View;

import projekt.launcher.views.CustomScrimView;

/**
 * Moves the launcher between its states; the drawer is shown only in ALL_APPS, where it hides the
 * home screen's page and the dock, and the all-apps scrim, which is the drawer's background,
 * moves with it.
 */
public class LauncherStateManager {
    /** How long the scrim takes to open or close, before the app's animation speed. */
    private static final int SCRIM_DURATION = 320;
    private final Launcher mLauncher;
    private LauncherState mState = LauncherState.NORMAL;
    private ValueAnimator mScrimAnimator;

    public LauncherStateManager(Launcher launcher) {
        mLauncher = launcher;
    }

    public LauncherState getState() {
        return mState;
    }

    public void goToState(LauncherState state) {
        goToState(state, true);
    }

    /**
     * The state and the drawer are set at once; the scrim moves from where it is to open
     * (progress 0, glow 1) or closed (progress 1, glow 0), through the frames between when
     * animated, as the shelf takes its open colour on the way.
     */
    public void goToState(LauncherState state, boolean animated) {
        // Unlike Launcher3, whose state manager builds the change from its state handlers'
        // animations, this stub switches the views' visibility at once and animates only the
        // scrim.
        mState = state;
        mLauncher.getAppsView().setVisibility(state == LauncherState.ALL_APPS ? View.VISIBLE : View.GONE);
        int home = state == LauncherState.ALL_APPS ? View.INVISIBLE : View.VISIBLE;
        // The workspace itself stays, to take the gestures; its page and the dock hide.
        for (int i = 0; i < mLauncher.getWorkspace().getChildCount(); i++) {
            mLauncher.getWorkspace().getChildAt(i).setVisibility(home);
        }
        mLauncher.getHotseat().setVisibility(home);
        CustomScrimView scrim = mLauncher.findViewById(R.id.scrim_view);
        if (mScrimAnimator != null) {
            mScrimAnimator.cancel();
        }
        mScrimAnimator = ValueAnimator.ofFloat(1 - scrim.mProgress, state == LauncherState.ALL_APPS ? 1 : 0);
        mScrimAnimator.addUpdateListener(animator -> {
            float open = (float) animator.getAnimatedValue();
            scrim.setProgress(1 - open);
            scrim.setGlowProgress(open);
        });
        mScrimAnimator.setDuration(animated ? (long) (SCRIM_DURATION * Utilities.getAnimationSpeedFactor()) : 0);
        mScrimAnimator.start();
    }
}
