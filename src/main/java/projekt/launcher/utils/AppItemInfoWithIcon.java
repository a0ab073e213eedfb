/*
 * Wraps a ComponentKey from search as an application item, with its user and a launch intent built
 * from the component.
 */
package projekt.launcher.utils;

import android.content.Intent;

import com.android.launcher3.AppInfo;
import com.android.launcher3.ItemInfoWithIcon;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.util.ComponentKey;

/** An app picked from search, as a launcher item: its launch intent and its user. */
public class AppItemInfoWithIcon extends ItemInfoWithIcon {

    public final Intent intent;

    public AppItemInfoWithIcon(ComponentKey key) {
        itemType = LauncherSettings.Favorites.ITEM_TYPE_APPLICATION;
        user = key.user;
        // Built once, so getIntent returns the same Intent each time.
        intent = AppInfo.makeLaunchIntent(key.componentName);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
