/*
 * Broadcast receiver that turns an app named by an AppSearchProvider URI into a launcher drag. The
 * data URI is mapped to a component and user and resolved to an activity. An ItemDragListener is
 * then attached to the drag layer after floating views are closed and the launcher returns to its
 * normal state. The result bundle hands ClipData carrying the listener's MIME type back to the
 * sender. Nothing happens until setLauncher has stored a launcher, and that launcher is held only
 * weakly.
 */
package projekt.launcher.providers.google;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.LauncherState;
import com.android.launcher3.compat.LauncherAppsCompat;
import com.android.launcher3.dragndrop.BaseItemDragListener;
import com.android.launcher3.states.RotationHelper;
import com.android.launcher3.util.ComponentKey;

import java.lang.ref.WeakReference;

import projekt.launcher.ProjektLauncher;
import projekt.launcher.providers.google.search.AppSearchProvider;

public class LongClickReceiver extends BroadcastReceiver {

    /**
     * Weak, so the receiver never keeps a destroyed launcher alive. It starts empty, so broadcasts
     * are ignored until setLauncher runs.
     */
    public static WeakReference<ProjektLauncher> launcherRef = new WeakReference<>(null);

    @Override
    public void onReceive(Context context, Intent intent) {
        ProjektLauncher launcher = launcherRef.get();
        if (launcher != null) {

            final ComponentKey key = AppSearchProvider.uriToComponent(intent.getData(), context);

            final LauncherActivityInfo activityInfo = LauncherAppsCompat.getInstance(context)
                    .resolveActivity(new Intent(Intent.ACTION_MAIN).setComponent(key.componentName), key.user);

            // An app that no longer resolves for that user produces no drag and no result.
            if (activityInfo == null) {
                return;
            }

            BaseItemDragListener listener = new ItemDragListener(activityInfo, intent.getSourceBounds());
            // Whether the launcher is started decides if closing views and the state change are
            // animated.
            boolean started = launcher.isStarted();
            AbstractFloatingView.closeOpenViews(launcher, started, 511);
            launcher.finishAutoCancelActionMode();

            launcher.getStateManager().goToState(LauncherState.NORMAL, started);
            launcher.getDragLayer().setOnDragListener(listener);
            RotationHelper rotationHelper = launcher.getRotationHelper();
            // Request a rotation lock while dragging
            if (rotationHelper.mStateHandlerRequest != 2) {
                rotationHelper.mStateHandlerRequest = 2;
                rotationHelper.notifyChange();
            }
            // The listener needs the launcher and its drag controller before any drag event
            // arrives, so both are assigned directly here.
            listener.mLauncher = launcher;
            listener.mDragController = launcher.getDragController();

            launcher.getStateManager().goToState(LauncherState.NORMAL);
            launcher.getDragLayer().setOnDragListener(listener);
            // The description's MIME type comes from the listener, which lets the dragged data
            // match it; the clip text itself is empty.
            ClipData clipData = new ClipData(new ClipDescription("", new String[]{listener.getMimeType()}), new ClipData.Item(""));
            Bundle data = new Bundle();
            data.putParcelable("clip_data", clipData);
            // The result bundle goes back to the broadcast's sender under the key "clip_data".
            setResult(Activity.RESULT_OK, null, data);
        }
    }

    public static void setLauncher(ProjektLauncher launcher) {
        launcherRef = new WeakReference<>(launcher);
    }
}
