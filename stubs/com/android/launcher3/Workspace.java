/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The home screen's pages. The stand-in has one page, the default one, with the feed overlay
 * to its left.
 */
public class Workspace extends FrameLayout {
    public static final int DEFAULT_PAGE = 0;
    /** The page of the feed overlay, left of the first page. */
    public static final int OVERLAY_PAGE = -1;
    private int mCurrentPage = DEFAULT_PAGE;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void moveToDefaultScreen() {
        mCurrentPage = DEFAULT_PAGE;
    }

    public void scrollToOverlay() {
        mCurrentPage = OVERLAY_PAGE;
    }
}
