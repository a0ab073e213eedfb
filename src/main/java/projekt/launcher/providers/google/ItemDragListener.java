/*
 * Lets an app activity handed in from outside the launcher be dragged onto the workspace as a new
 * shortcut. The constructor makes the drag preview square, using the source bounds' width for both
 * sides. createDragHelper wraps the activity in a pending-add item whose ShortcutInfo is built
 * only when asked for, using the mLauncher that must be set on the listener before dragging
 * starts.
 */
package projekt.launcher.providers.google;

import android.content.pm.LauncherActivityInfo;
import android.graphics.Rect;
import android.view.View;

import com.android.launcher3.InstallShortcutReceiver;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.compat.ShortcutConfigActivityInfo;
import com.android.launcher3.dragndrop.BaseItemDragListener;
import com.android.launcher3.userevent.nano.LauncherLogProto;
import com.android.launcher3.widget.PendingAddShortcutInfo;
import com.android.launcher3.widget.PendingItemDragHelper;

public class ItemDragListener extends BaseItemDragListener {

    public final LauncherActivityInfo activityInfo;

    public ItemDragListener(LauncherActivityInfo activityInfo, Rect sourceBounds) {
        super(sourceBounds, sourceBounds.width(), sourceBounds.width());
        this.activityInfo = activityInfo;
    }

    @Override
    public PendingItemDragHelper createDragHelper() {
        final PendingAddShortcutInfo data = new PendingAddShortcutInfo(
                new ShortcutConfigActivityInfo.ShortcutConfigActivityInfoVO(activityInfo) {
            @Override
            public ShortcutInfo createShortcutInfo() {
                return InstallShortcutReceiver.fromActivityInfo(ItemDragListener.this.activityInfo,
                        ItemDragListener.this.mLauncher);
            }
        });
        // A bare View tagged with the pending item acts as the drag source that the helper reads
        // from.
        View view = new View(mLauncher);
        view.setTag(data);
        return new PendingItemDragHelper(view);
    }

    /**
     * Left empty, so these drags add no container details to the log targets.
     */
    @Override
    public void fillInLogContainerData(View v, ItemInfo item, LauncherLogProto.Target target, LauncherLogProto.Target targetParent) {

    }
}
