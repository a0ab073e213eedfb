/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;

/**
 * A sheet that slides up from the bottom of the home screen for one item. The launcher's own
 * lists the app's widgets; the stand-in has none, so subclasses fill it with their own views.
 */
public class WidgetsBottomSheet extends AbstractFloatingView {
    protected static final int DEFAULT_CLOSE_DURATION = 267;

    protected final Launcher mLauncher;

    public WidgetsBottomSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        mLauncher = Launcher.getLauncher(context);
    }

    /** Opens the sheet for the item, at the bottom of the drag layer. */
    public void populateAndShow(ItemInfo itemInfo) {
        if (getParent() == null) {
            FrameLayout.LayoutParams lp = getLayoutParams() instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) getLayoutParams()
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            mLauncher.getDragLayer().addView(this, lp);
        }
        // The sheet appears at once, where the launcher's sheet slides up from the bottom with an
        // animation when opened.
        mIsOpen = true;
        onWidgetsBound();
    }

    /** The item's widgets are there to show; the stand-in has none. */
    public void onWidgetsBound() {
    }

    @Override
    protected void handleClose(boolean animate) {
        handleClose(animate, DEFAULT_CLOSE_DURATION);
    }

    /** Closes the sheet, sliding it down over the duration (ms) when animated. */
    protected void handleClose(boolean animate, int duration) {
        if (!mIsOpen) {
            return;
        }
        mIsOpen = false;
        if (animate) {
            animate().translationY(getHeight()).setDuration(duration)
                    .withEndAction(this::removeFromParent).start();
        } else {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
