/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.android.launcher3.views.OptionsPopupView;

/**
 * The home screen's pages. The stand-in has one page, the default one, with the feed overlay
 * to its left.
 */
public class Workspace extends FrameLayout {
    public static final int DEFAULT_PAGE = 0;
    /** The page of the feed overlay, left of the first page. */
    public static final int OVERLAY_PAGE = -1;
    private int mCurrentPage = DEFAULT_PAGE;
    /** The framework's own long-press, which no setting changes. */
    private final GestureDetector mLongPress;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLongPress = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                Launcher launcher = Launcher.getLauncher(getContext());
                if (launcher.getStateManager().getState() == LauncherState.NORMAL) {
                    AbstractFloatingView.closeOpenViews(launcher, true, 511);
                    OptionsPopupView.showDefaultOptions(launcher, e.getX(), e.getY());
                }
            }
        });
    }

    /**
     * The launcher's listener gets the touches that no icon or widget takes; a long-press among
     * them, on an empty spot of the home screen, opens the options popup there, whatever the
     * listener does with it.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        super.setOnTouchListener((view, ev) -> {
            mLongPress.onTouchEvent(ev);
            return listener.onTouch(view, ev);
        });
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /**
     * This only records the page number and nothing scrolls, whereas Launcher3's workspace moves
     * its pages back to the default one.
     */
    public void moveToDefaultScreen() {
        mCurrentPage = DEFAULT_PAGE;
    }

    public void scrollToOverlay() {
        mCurrentPage = OVERLAY_PAGE;
    }
}
