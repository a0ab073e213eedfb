/*
 * Applies the user's size, text and color preferences to launcher item views, choosing values by
 * whether an item sits in the dock (hotseat), on the desktop or in the app drawer. updateIconStyle
 * reads the preferences and the current device profile and resolves the BubbleTextView to change,
 * which for a folder is its name view. It hands new icon and text sizes to animateIconSize and
 * animateTextSize, which start from the view's current sizes. applyAllAppsStyle styles drawer
 * icons directly, and getIconSize computes a size for a dock or desktop item and restyles that
 * view through updateIconStyle as a side effect. The hotseat and workspace enable flags named for
 * text color also gate the size settings.
 */
package projekt.launcher.utils;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.FolderInfo;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;
import com.android.launcher3.folder.FolderIcon;
import com.android.launcher3.graphics.LauncherIcons;

import projekt.launcher.App;

public class IconUtils {

    /**
     * Update the style of a view's icon
     *
     * @param view    View to update
     * @param colored Should we also update the color of the text
     */
    public static void updateIconStyle(View view, boolean colored) {
        // The preferences and the launcher's device profile are both read fresh on every call, so
        // a change to either shows up at the next restyle.
        final SharedPreferences preferences = App.getPreferences();
        final DeviceProfile deviceProfile = LauncherAppState.INSTANCE.mLauncher.getDeviceProfile();
        final BubbleTextView bubbleTextView;

        ItemInfo itemInfo;
        if (view instanceof FolderIcon) {
            FolderIcon folderIcon = ((FolderIcon) view);
            bubbleTextView = folderIcon.mFolderName;

            FolderInfo folderInfo = folderIcon.getInfo();
            itemInfo = folderInfo;
            // The folder label's visibility follows the name view's own rule before any size
            // change.
            folderIcon.setTextVisible(bubbleTextView.shouldTextBeVisible());

            if (folderInfo.isMask) {
                // Keeps the mask's container in step with the folder's, so the rebuilt icon
                // matches where the folder now lives.
                if (folderInfo.maskInfo.container != itemInfo.container) {
                    folderInfo.maskInfo.container = itemInfo.container;
                }

                // Try-with-resources closes the LauncherIcons instance once the mask icon is
                // built; the second argument is true only when the folder sits on the desktop.
                try (LauncherIcons li = LauncherIcons.obtain(view.getContext())) {
                    bubbleTextView.setIconVisible(true);
                    bubbleTextView.applyIcon(li.createFolderMaskIcon(folderInfo.maskInfo.iconBitmap, itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP, folderInfo.showMaskIcon), itemInfo);
                }
            }

            FrameLayout.LayoutParams lparams = (FrameLayout.LayoutParams) bubbleTextView.getLayoutParams();

            if (!folderInfo.isMask) {
                float sizePercentFactor = 1.0f;

                if (itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT) {
                    if (preferences.getBoolean("pref_enable_custom_dock_icon_text_color", false)) {
                        sizePercentFactor = preferences.getInt("pref_custom_dock_icon_size", 100) / 100f;
                    }
                } else {
                    if (preferences.getBoolean("pref_enable_custom_workspace_icon_text_color", false)) {
                        sizePercentFactor = preferences.getInt("pref_custom_workspace_icon_size", 100) / 100f;
                    }
                }
                // The label sits below the icon, so its top margin scales with the icon: with
                // iconSizePx 144, padding 16 and a size preference of 120, the margin becomes (144
                // + 16) * 1.2 = 192.
                lparams.topMargin = (int) ((deviceProfile.iconSizePx + deviceProfile.iconDrawablePaddingPx) * sizePercentFactor);
                bubbleTextView.setLayoutParams(lparams);
            }
        } else if (view instanceof BubbleTextView) {
            bubbleTextView = ((BubbleTextView) view);
            // A null tag leaves both container checks below false, so the view only gets the icon
            // and text visibility refresh at the end.
            itemInfo = (ItemInfo) bubbleTextView.getTag();
        } else {
            // We won't do anything with BubbleTextView if the item view is not supported
            return;
        }

        // Items in any other container, such as inside a folder, also skip both branches below.
        final boolean isHotseatItem = itemInfo != null && itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
        final boolean isDesktopItem = itemInfo != null && itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP;
        final boolean isDockPersonalizationEnabled = preferences.getBoolean("pref_enable_custom_dock_icon_text_color", false);
        final boolean isWorkspacePersonalizationEnabled = preferences.getBoolean("pref_enable_custom_workspace_icon_text_color", false);

        // The baseline icon size excludes the per-view size difference, which is added back where
        // sizes are applied.
        final int ogIconSize = bubbleTextView.mOriginalIconSize - bubbleTextView.mOriginalIconSizeDiff;
        final int ogTextSize = bubbleTextView.mOriginalTextSize;

        if (isHotseatItem) {
            int iconSize = deviceProfile.hotseatIconSize;
            int hotseatIconTextSize = deviceProfile.hotseatIconTextSizePx;

            if (isDockPersonalizationEnabled) {
                iconSize = preferences.getInt("pref_custom_dock_icon_size", 100);
                hotseatIconTextSize = preferences.getInt("pref_custom_dock_icon_text_size", 10);
            }

            // The size difference is added only to the preference value; the device-profile size
            // is used unchanged.
            iconSize += (isDockPersonalizationEnabled ? bubbleTextView.mOriginalIconSizeDiff : 0);

            animateIconSize(bubbleTextView, iconSize, LauncherSettings.Favorites.CONTAINER_HOTSEAT);

            if (!bubbleTextView.mIsFolder) {
                // -1 keeps the TextView default unit. TypedValue.COMPLEX_UNIT_PX applies the
                // device-profile size in pixels.
                animateTextSize(bubbleTextView, hotseatIconTextSize, isDockPersonalizationEnabled ? -1 : TypedValue.COMPLEX_UNIT_PX);

                // The color changes only when the caller asks for it, dock personalization is on
                // and its color toggle is set; otherwise the current color stays.
                if (colored && isDockPersonalizationEnabled) {
                    if (preferences.getBoolean("pref_custom_dock_icon_text_color_toggle", false)) {
                        bubbleTextView.setTextColor(preferences.getInt("pref_custom_dock_icon_text_color", Color.WHITE));
                    }
                }
            }
        } else if (isDesktopItem) {
            int iconSize = isWorkspacePersonalizationEnabled ?
                    preferences.getInt("pref_custom_workspace_icon_size", 100) : ogIconSize;

            // Unlike in the dock branch, the difference is added in both cases, so with
            // personalization off the original size returns: 150 minus a difference of 10 gives
            // 140, and adding 10 back gives 150.
            iconSize += bubbleTextView.mOriginalIconSizeDiff;

            final int workspaceTextSize = isWorkspacePersonalizationEnabled ?
                    preferences.getInt("pref_custom_workspace_icon_text_size", ogTextSize) : ogTextSize;

            if (isWorkspacePersonalizationEnabled && bubbleTextView.shouldTextBeVisible()) {
                // If the icon, one label line and the padding would overflow the cell, the icon
                // shrinks by one padding step: 200 + 40 + 16 = 256 exceeds a 240 cell, giving 184.
                if (iconSize + Utilities.calculateTextHeight(deviceProfile.iconTextSizePx) + deviceProfile.iconDrawablePaddingPx > deviceProfile.cellHeightPx) {
                    iconSize -= deviceProfile.iconDrawablePaddingPx;
                }
            }

            animateIconSize(bubbleTextView, iconSize, LauncherSettings.Favorites.CONTAINER_DESKTOP);

            if (isWorkspacePersonalizationEnabled) {
                // The multiple-lines preference allows up to two label lines; with it off, or with
                // personalization disabled, labels stay on one line.
                bubbleTextView.setSingleLine(!preferences.getBoolean("pref_enable_icon_multiple_lines_workspace", false));
                bubbleTextView.setMaxLines(preferences.getBoolean("pref_enable_icon_multiple_lines_workspace", false) ? 2 : 1);
            } else {
                bubbleTextView.setSingleLine(true);
                bubbleTextView.setMaxLines(1);
            }

            if (!bubbleTextView.mIsFolder) {
                animateTextSize(bubbleTextView, workspaceTextSize, isWorkspacePersonalizationEnabled ? -1 : TypedValue.COMPLEX_UNIT_PX);

                if (isWorkspacePersonalizationEnabled && colored) {
                    if (preferences.getBoolean("pref_custom_workspace_icon_text_color_toggle", false)) {
                        bubbleTextView.setTextColor(preferences.getInt("pref_custom_workspace_icon_text_color", Color.WHITE));
                    }
                }
            }
        }

        // The current drawable is applied again through setIcon right away, while the animation
        // started above keeps applying it on each frame.
        Drawable icon = bubbleTextView.getIcon();
        if (icon != null) {
            bubbleTextView.setIcon(icon);
        }

        // Label visibility is applied last for every supported view, whichever branch ran.
        bubbleTextView.setTextVisibility(bubbleTextView.shouldTextBeVisible());
    }

    public static void applyAllAppsStyle(BubbleTextView textView) {
        SharedPreferences preferences = App.getPreferences();
        // With this preference off, nothing is changed and the view keeps its current styling.
        if (preferences.getBoolean("pref_enable_custom_icon_text_color", false)) {
            final DeviceProfile deviceProfile = LauncherAppState.INSTANCE.mLauncher.getDeviceProfile();
            boolean isCIIPersonalizationEnabled = preferences.getBoolean("pref_enable_custom_icon_text_color", false);

            int iconSize = deviceProfile.allAppsIconSizePx;
            if (isCIIPersonalizationEnabled) {
                // The preference is a percentage of the profile's drawer size, truncated to an
                // int: 120 with 144 px gives 172.
                iconSize = (int) ((preferences.getInt("pref_custom_icon_size", 100) / 100f) * iconSize);
            }

            textView.setIconSize(iconSize);

            if (preferences.getBoolean("pref_custom_icon_text_color_toggle", false)) {
                textView.setTextColor(preferences.getInt("pref_custom_icon_text_color", Color.WHITE));
            }

            // TextView.setTextSize(float) takes scaled pixels, so this preference is in sp, with a
            // default of 12.
            textView.setTextSize(preferences.getInt("pref_custom_icon_text_size", 12));
            if (preferences.getBoolean("pref_enable_app_drawer_label_label", false)) {
                textView.setTextVisibility(true);
            } else {
                textView.setTextVisibility(false);
            }
            textView.setSingleLine(!preferences.getBoolean("pref_enable_icon_multiple_lines", false));
            textView.setMaxLines(preferences.getBoolean("pref_enable_icon_multiple_lines", false) ? 2 : 1);
        }
    }

    /**
     * For any view that is neither a BubbleTextView nor a FolderIcon, returns the folder icon size
     * without restyling.
     */
    public static int getIconSize(View v) {
        final DeviceProfile deviceProfile = LauncherAppState.INSTANCE.mLauncher.getDeviceProfile();
        int iconSize = deviceProfile.folderIconSizePx;

        ItemInfo itemInfo;
        BubbleTextView bubbleTextView = null;
        FolderIcon folderIcon = null;

        if (v instanceof BubbleTextView) {
            bubbleTextView = ((BubbleTextView) v);
        } else if (v instanceof FolderIcon) {
            folderIcon = ((FolderIcon) v);
        } else {
            return iconSize;
        }

        if (bubbleTextView != null) {
            // A BubbleTextView's tag must be a ShortcutInfo here; any other tag type throws
            // ClassCastException, and a null tag throws at the container check.
            itemInfo = (ShortcutInfo) bubbleTextView.getTag();
        } else {
            itemInfo = folderIcon.getInfo();
        }

        final boolean isHotseatItem = itemInfo.container == LauncherSettings.Favorites.CONTAINER_HOTSEAT;
        final boolean isDesktopItem = itemInfo.container == LauncherSettings.Favorites.CONTAINER_DESKTOP;

        if (isHotseatItem) {
            iconSize = deviceProfile.hotseatIconSize;
        }

        // minIconSize is how far the size exceeds 100, and 0 otherwise: 144 gives min(0, -44) =
        // -44, so 44, leaving 100; 80 gives 0 and stays 80.
        int minIconSize = Math.abs(Math.min(0, 100 - iconSize));
        iconSize -= minIconSize;

        final SharedPreferences preferences = App.getPreferences();
        final boolean isDockPersonalizationEnabled = preferences.getBoolean("pref_enable_custom_dock_icon_text_color", false);
        final boolean isWorkspacePersonalizationEnabled = preferences.getBoolean("pref_enable_custom_workspace_icon_text_color", false);

        // A preference replaces the capped size and the excess is added back on return, so a 144
        // dock icon with a preference of 120 returns 164, and without one returns 144.
        if (isHotseatItem) {
            if (isDockPersonalizationEnabled) {
                iconSize = preferences.getInt("pref_custom_dock_icon_size", 100);
            }
        } else if (isDesktopItem) {
            if (isWorkspacePersonalizationEnabled) {
                iconSize = preferences.getInt("pref_custom_workspace_icon_size", 100);
            }
        }

        // Restyling, and the size animations it starts, happen as a side effect of asking for a
        // size.
        updateIconStyle(v == null ? folderIcon : v, true);

        return iconSize + minIconSize;
    }

    /**
     * The icon is captured once and applied again at every frame after setIconSize, so the
     * drawable follows each intermediate size; the animator runs for ValueAnimator's default
     * duration.
     */
    public static void animateIconSize(BubbleTextView textView, int newIconSize, int container) {
        final Drawable icon = textView.getIcon();
        ValueAnimator iconSizeAnimator = ValueAnimator.ofInt(textView.getIconSize(), newIconSize);

        iconSizeAnimator.addUpdateListener(animation -> {
            int updatedSize = (Integer) animation.getAnimatedValue();
            textView.setIconSize(updatedSize, container);

            if (icon != null) textView.setIcon(icon);
        });

        iconSizeAnimator.start();
    }

    /**
     * A unit of -1 uses the default text size unit, any other value is passed as the unit.
     */
    public static void animateTextSize(BubbleTextView textView, int newTextSize, int unit) {
        // Starts from the current text size, which getTextSize reports in pixels, truncated to an
        // int.
        ValueAnimator textSizeAnimator = ValueAnimator.ofInt((int) textView.getTextSize(), newTextSize);

        textSizeAnimator.addUpdateListener(animation -> {
            if (unit == -1) {
                textView.setTextSize(newTextSize);
            } else {
                textView.setTextSize(unit, newTextSize);
            }
        });

        textSizeAnimator.start();
    }
}
