/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need. The icon-size fields are this app's own.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.android.launcher3.LauncherSettings.Favorites;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.graphics.DrawableFactory;

/** A launcher icon: the icon drawn above its label. Its tag is the ItemInfo it shows. */
public class BubbleTextView extends TextView {
    /** The icon size the device gives, in px. */
    public int mOriginalIconSize;
    /**
     * How far that size is above 100 px (0 if below). The settings keep icon sizes as values
     * around 100; adding this gives the size in px, so 100 is the device's own size.
     */
    public int mOriginalIconSizeDiff;
    /** The label size the layout gives, in px, as IconUtils applies it while styling is off. */
    public int mOriginalTextSize;
    /** The view is a folder's label: its label size and colour stay as they are. */
    public boolean mIsFolder;

    private Drawable mIcon;
    private int mIconSize;
    private boolean mIconVisible = true;
    private boolean mTextVisible = true;
    private int mTextColor;

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DeviceProfile grid = LauncherAppState.getInstance(context, false)
                .mInvariantDeviceProfile.getDeviceProfile(context);
        // Here every icon takes the home screen's icon size and gap, while the launcher picks the
        // icon size, label size and gap from the view's display attribute (home screen, drawer or
        // folder).
        mIconSize = grid.iconSizePx;
        mOriginalIconSize = mIconSize;
        mOriginalIconSizeDiff = Math.max(0, mOriginalIconSize - 100);
        mOriginalTextSize = Math.round(getTextSize());
        setCompoundDrawablePadding(grid.iconDrawablePaddingPx);
        mTextColor = getCurrentTextColor();
    }

    /** Sets the item's icon from its bitmap. */
    public void applyIcon(Bitmap icon, ItemInfo info) {
        // info is ignored here, so the bitmap is shown as it is, while the launcher also greys the
        // icon of a disabled item.
        setIcon(DrawableFactory.get(getContext()).newIcon(icon));
    }

    /** Shows an app of the drawer: its icon, label and the AppInfo as tag. */
    public void applyFromApplicationInfo(AppInfo info) {
        applyIcon(info.iconBitmap, info);
        setText(info.title);
        setContentDescription(info.title);
        setTag(info);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    /** Sets the icon at the current icon size; setting the same one again applies a new size. */
    public void setIcon(Drawable icon) {
        mIcon = icon;
        applyCompoundDrawables();
    }

    public void setIconVisible(boolean visible) {
        mIconVisible = visible;
        applyCompoundDrawables();
    }

    public int getIconSize() {
        return mIconSize;
    }

    /** The icon's size in px. */
    public void setIconSize(int size) {
        mIconSize = size;
        applyCompoundDrawables();
    }

    /** The icon's size in px for an icon in the container (dock or home screen). */
    public void setIconSize(int size, int container) {
        setIconSize(size);
    }

    /**
     * Whether the label shows where the icon sits: in the dock and on the home screen as their
     * label settings say, elsewhere (drawer, previews without an item) always.
     */
    public boolean shouldTextBeVisible() {
        Object tag = getParent() instanceof FolderIcon ? ((View) getParent()).getTag() : getTag();
        if (!(tag instanceof ItemInfo)) {
            return true;
        }
        SharedPreferences prefs = Utilities.getPrefs(getContext());
        long container = ((ItemInfo) tag).container;
        if (container == Favorites.CONTAINER_HOTSEAT) {
            return prefs.getBoolean("pref_enable_dock_icon_text", false);
        }
        if (container == Favorites.CONTAINER_DESKTOP) {
            return prefs.getBoolean("pref_enable_workspace_icon_text", true);
        }
        return true;
    }

    /** Shows or hides the label; a hidden label keeps its room, so the icons stay in line. */
    public void setTextVisibility(boolean visible) {
        mTextVisible = visible;
        super.setTextColor(visible ? mTextColor : Color.TRANSPARENT);
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(mTextVisible ? color : Color.TRANSPARENT);
    }

    private void applyCompoundDrawables() {
        Drawable top = null;
        if (mIcon != null) {
            top = mIconVisible ? mIcon : new ColorDrawable(Color.TRANSPARENT);
            top.setBounds(0, 0, mIconSize, mIconSize);
        }
        setCompoundDrawables(null, top, null, null);
    }
}
