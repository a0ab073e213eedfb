/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.dragndrop;

import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;

import com.android.launcher3.Launcher;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.widget.PendingAddShortcutInfo;
import com.android.launcher3.widget.PendingItemDragHelper;

import java.util.UUID;

/**
 * Takes a system drag from another app into the launcher: it accepts only its own MIME type and
 * places the item the drag helper carries when it is dropped.
 */
public abstract class BaseItemDragListener implements View.OnDragListener,
        UserEventDispatcher.LogContainerProvider {
    private static final String MIME_TYPE_PREFIX = "com.android.launcher3.drag_and_drop/";

    private final String mId = UUID.randomUUID().toString();

    public Launcher mLauncher;
    public DragController mDragController;

    /** The stand-in draws no drag preview, so the preview's bounds and widths go unused. */
    public BaseItemDragListener(Rect previewRect, int previewBitmapWidth, int previewViewWidth) {
    }

    public String getMimeType() {
        return MIME_TYPE_PREFIX + mId;
    }

    /** The view whose tag is the item to place. */
    protected abstract PendingItemDragHelper createDragHelper();

    @Override
    public boolean onDrag(View view, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                return event.getClipDescription() != null
                        && event.getClipDescription().hasMimeType(getMimeType());
            case DragEvent.ACTION_DROP:
                PendingAddShortcutInfo info = (PendingAddShortcutInfo) createDragHelper().mView.getTag();
                mDragController.onDrop(info.activityInfo.createShortcutInfo());
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                mLauncher.getDragLayer().setOnDragListener(null);
                mLauncher.getRotationHelper().mStateHandlerRequest = 0;
                mLauncher.getRotationHelper().notifyChange();
                return true;
            default:
                return true;
        }
    }
}
