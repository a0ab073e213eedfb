package projekt.launcher.utils;

import android.content.Intent;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.popup.SystemShortcut;

import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;

/**
 * Popup shortcut that opens SettingsActivity instead of acting on the pressed item.
 */
public class CustomShortcutsUtil$SmartspacePreferencesShortcut extends SystemShortcut<Launcher> {
    public CustomShortcutsUtil$SmartspacePreferencesShortcut() {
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
            intent.putExtra("launch_widgets_fragment", true);

            view.getContext().startActivity(intent);
        };
    }
}
