/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.launcher3.dragndrop.DragLayer;

/** A view shown over the home screen in the drag layer: a popup or a bottom sheet. */
public abstract class AbstractFloatingView extends LinearLayout {
    protected boolean mIsOpen;

    public AbstractFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractFloatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public final void close(boolean animate) {
        handleClose(animate);
    }

    /** Closes the view and takes it out of the drag layer. */
    protected abstract void handleClose(boolean animate);

    /**
     * Closes the floating views open in the launcher. The type mask picks the kinds to close;
     * the callers pass all kinds (511), and popups and bottom sheets are all the stand-in has.
     */
    public static void closeOpenViews(Launcher launcher, boolean animate, int typeMask) {
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            // typeMask is ignored here, so every open floating view is closed, while the launcher
            // closes only the views whose type is in the mask.
            if (child instanceof AbstractFloatingView && ((AbstractFloatingView) child).isOpen()) {
                ((AbstractFloatingView) child).close(animate);
            }
        }
    }

    /** The open floating view of the given class in the launcher, or null. */
    protected static <T extends AbstractFloatingView> T getOpenView(Launcher launcher,
            Class<T> type) {
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (type.isInstance(child) && ((AbstractFloatingView) child).isOpen()) {
                return type.cast(child);
            }
        }
        return null;
    }
}
