package projekt.launcher.utils;

import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.PromiseAppInfo;
import com.android.launcher3.popup.SystemShortcut;

import projekt.launcher.R;
import projekt.launcher.views.EditBottomSheet;

/**
 * Popup shortcut that opens the icon edit bottom sheet.
 */
public class CustomShortcutsUtil$Edit extends SystemShortcut<Launcher> {
    public CustomShortcutsUtil$Edit() {
        super(R.drawable.ic_edit_no_shadow, R.string.icon_preferences);
    }

    @Override
    public View.OnClickListener getOnClickListener(Launcher launcher, ItemInfo itemInfo) {
        // Returns null while the workspace is locked or for PromiseAppInfo items, so editing is
        // unavailable in those states.
        return !launcher.isWorkspaceLocked() && !(itemInfo instanceof PromiseAppInfo) ? view -> {
            AbstractFloatingView.closeOpenViews(launcher, true, 511);
            launcher.finishAutoCancelActionMode();

            EditBottomSheet editBottomSheet = (EditBottomSheet) launcher.getLayoutInflater().inflate(R.layout.app_edit_bottom_sheet, launcher.getDragLayer(), false);
            editBottomSheet.populateAndShow(itemInfo);
        } : null;
    }
}
