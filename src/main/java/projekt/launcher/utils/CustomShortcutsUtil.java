/*
 * Defines three long-press popup shortcuts for the launcher, each a SystemShortcut built from a
 * drawable and a label resource. For every item, the popup asks each shortcut for a click
 * listener, and a null answer means that shortcut offers no action for the item. Every listener
 * first closes open floating views and ends the auto-cancel action mode. It then either inflates a
 * bottom sheet into the drag layer and fills it from the item, or starts the settings activity.
 */
package projekt.launcher.utils;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.PromiseAppInfo;
import com.android.launcher3.popup.SystemShortcut;

import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.views.AppInfoBottomSheet;
import projekt.launcher.views.EditBottomSheet;

/**
 * Holder of the launcher's own popup shortcuts (app info, edit, smartspace preferences).
 */
public class CustomShortcutsUtil {
    /**
     * Popup shortcut that opens the app info bottom sheet for the long-pressed item.
     */
    public static class AppInfo extends SystemShortcut<Launcher> {
        public AppInfo() {
            // Only the icon and label resource ids go to SystemShortcut; all behaviour comes from
            // getOnClickListener below.
            super(R.drawable.ic_info_no_shadow, R.string.app_info);
        }

        @Override
        public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
            // Returns null for PromiseAppInfo items, so no click action is offered while the item is
            // still a promise.
            return !(itemInfo instanceof PromiseAppInfo) ? view -> {
                // Closes open floating views before the sheet is shown.
                AbstractFloatingView.closeOpenViews(launcher, true, 511);
                // Every listener in this class makes these same two cleanup calls, with the same
                // arguments and in this order, before doing its own work.
                launcher.finishAutoCancelActionMode();

                // With attachToRoot false, inflate returns the inflated sheet rather than the drag
                // layer, which is what makes the cast valid; the drag layer only supplies layout
                // parameters.
                AppInfoBottomSheet sheet = (AppInfoBottomSheet) launcher.getLayoutInflater().inflate(R.layout.app_info_bottom_sheet, launcher.getDragLayer(), false);
                // The lambda captures itemInfo when the popup asks for the listener, so the sheet
                // is filled from the long-pressed item even though the click comes later.
                sheet.populateAndShow(itemInfo);
            } : null;
        }
    }

    /**
     * Popup shortcut that opens the icon edit bottom sheet.
     */
    public static class Edit extends SystemShortcut<Launcher> {
        public Edit() {
            super(R.drawable.ic_edit_no_shadow, R.string.icon_preferences);
        }

        @Override
        public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
            // Returns null while the workspace is locked or for PromiseAppInfo items, so editing is
            // unavailable in those states.
            return !launcher.isWorkspaceLocked() && !(itemInfo instanceof PromiseAppInfo) ? view -> {
                AbstractFloatingView.closeOpenViews(launcher, true, 511);
                launcher.finishAutoCancelActionMode();

                // This follows the AppInfo pattern with the edit sheet layout, and the sheet is
                // filled from the same captured item.
                EditBottomSheet editBottomSheet = (EditBottomSheet) launcher.getLayoutInflater().inflate(R.layout.app_edit_bottom_sheet, launcher.getDragLayer(), false);
                editBottomSheet.populateAndShow(itemInfo);
            } : null;
        }
    }

    /**
     * Popup shortcut that opens SettingsActivity instead of acting on the pressed item.
     */
    public static class SmartspacePreferencesShortcut extends SystemShortcut<Launcher> {
        public SmartspacePreferencesShortcut() {
            super(R.drawable.ic_smartspace_preferences, R.string.smartspace_preferences);
        }

        @Override
        public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
            // Unlike the other shortcuts, this returns a listener for every item, whatever its type.
            return view -> {
                AbstractFloatingView.closeOpenViews(launcher, true, 511);
                launcher.finishAutoCancelActionMode();

                Intent intent = new Intent(view.getContext(), SettingsActivity.class);
                // NEW_TASK is set because the activity is started from a view's context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // itemInfo is never read in this listener, so this boolean extra is the only data
                // the started activity receives.
                intent.putExtra("launch_widgets_fragment", true);

                view.getContext().startActivity(intent);
            };
        }
    }
}
