/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.Utilities;
import com.android.launcher3.dragndrop.DragLayer;

import java.util.List;

/** An icon's long-press popup (R.layout.popup_container): a list of entries below the icon. */
public class PopupContainerWithArrow extends AbstractFloatingView {

    public PopupContainerWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The popup open in the launcher, or null; only one may be open. */
    public static PopupContainerWithArrow getOpen(Launcher launcher) {
        return getOpenView(launcher, PopupContainerWithArrow.class);
    }

    /**
     * Opens the popup below the icon, with an entry for each system shortcut offered for the
     * icon's item (its tag). The app's own popups pass no app shortcuts and no notifications.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void populateAndShow(BubbleTextView originalIcon, List<String> shortcutIds,
            List<?> notificationKeys, List<SystemShortcut> systemShortcuts) {
        // This stub ignores shortcutIds and notificationKeys and draws no arrow; Launcher3 also
        // lists the app's shortcuts and notifications and opens above or below the icon by the
        // room there is.
        Launcher launcher = Launcher.getLauncher(getContext());
        ItemInfo item = (ItemInfo) originalIcon.getTag();
        int padding = Utilities.pxFromDp(16, getResources().getDisplayMetrics());
        for (SystemShortcut shortcut : systemShortcuts) {
            View.OnClickListener listener = shortcut.getOnClickListener(launcher, item);
            if (listener == null) {
                continue;
            }
            TextView entry = new TextView(getContext());
            entry.setText(shortcut.mLabelResId);
            entry.setCompoundDrawablesRelativeWithIntrinsicBounds(shortcut.mIconResId, 0, 0, 0);
            entry.setCompoundDrawablePadding(padding);
            entry.setGravity(Gravity.CENTER_VERTICAL);
            entry.setPadding(padding, padding, padding, padding);
            entry.setOnClickListener(listener);
            addView(entry);
        }

        DragLayer dragLayer = launcher.getDragLayer();
        dragLayer.addView(this);
        int[] iconPos = new int[2];
        int[] layerPos = new int[2];
        originalIcon.getLocationInWindow(iconPos);
        dragLayer.getLocationInWindow(layerPos);
        setX(iconPos[0] - layerPos[0]);
        setY(iconPos[1] - layerPos[1] + originalIcon.getHeight());
        mIsOpen = true;
    }

    @Override
    protected void handleClose(boolean animate) {
        mIsOpen = false;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
