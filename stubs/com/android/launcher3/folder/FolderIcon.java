/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.FolderInfo;

/** A folder on the home screen or in the dock: its preview and, below it, its name. */
public class FolderIcon extends FrameLayout {
    /** The folder's name, shown like an app's label. */
    public BubbleTextView mFolderName;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFolderName = new BubbleTextView(context);
        mFolderName.mIsFolder = true;
        addView(mFolderName, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    /** The folder the view shows: its tag. */
    public FolderInfo getInfo() {
        return (FolderInfo) getTag();
    }

    public void setTextVisible(boolean visible) {
        mFolderName.setTextVisibility(visible);
    }
}
