/*
 * Supplies logging data for launches from search: the rank given at construction goes into each
 * logged target, and the parent is marked as search results.
 */
package projekt.launcher.providers.google.search;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.logging.UserEventDispatcher;
import com.android.launcher3.userevent.nano.LauncherLogProto;

/** The container an app launched from search is logged in: search results, with its rank. */
public class LogContainerProvider extends FrameLayout implements UserEventDispatcher.LogContainerProvider {

    /**
     * Fixed per instance; a different rank needs a new provider.
     */
    public final int predictionRank;

    public LogContainerProvider(Context context, int predictionRank) {
        super(context);
        this.predictionRank = predictionRank;
    }

    @Override
    public void fillInLogContainerData(View v, ItemInfo info, LauncherLogProto.Target target,
                                       LauncherLogProto.Target targetParent) {
        // Only these two fields are set; the rest of both targets is left as it was passed in.
        target.predictedRank = predictionRank;
        targetParent.containerType = LauncherLogProto.ContainerType.SEARCHRESULT;
    }
}
