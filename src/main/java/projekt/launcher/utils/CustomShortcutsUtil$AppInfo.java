package projekt.launcher.utils;

import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.PromiseAppInfo;
import com.android.launcher3.popup.SystemShortcut;

import projekt.launcher.R;
import projekt.launcher.views.AppInfoBottomSheet;

/**
 * Popup shortcut that opens the app info bottom sheet for the long-pressed item.
 */
public class CustomShortcutsUtil$AppInfo extends SystemShortcut<Launcher> {
    public CustomShortcutsUtil$AppInfo() {
        super(R.drawable.ic_info_no_shadow, R.string.app_info);
    }

    @Override
    public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
        // Returns null for PromiseAppInfo items, so no click action is offered while the item is
        // still a promise.
        return !(itemInfo instanceof PromiseAppInfo) ? view -> {
            // Closes open floating views before the sheet is shown.
            AbstractFloatingView.closeOpenViews(launcher, true, 511);
            launcher.finishAutoCancelActionMode();

            AppInfoBottomSheet sheet = (AppInfoBottomSheet) launcher.getLayoutInflater().inflate(R.layout.app_info_bottom_sheet, launcher.getDragLayer(), false);
            sheet.populateAndShow(itemInfo);
        } : null;
    }
}
