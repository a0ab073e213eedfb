/*
 * Extends the launcher's IconProvider without adding behaviour; the constructor ignores its
 * Context and calls the no-argument super constructor.
 */
package projekt.launcher.utils;

import android.content.Context;

import com.android.launcher3.IconProvider;

/**
 * The launcher's icon provider as this app installs it (R.string.icon_provider_class names its
 * subclass CustomIconProvider): each app's own icon, which the subclass keeps for the default pack.
 */
public class DynamicIconProvider extends IconProvider {

    public DynamicIconProvider(Context context) {
        super();
    }
}
