/*
 * Fills a bottom sheet with one launcher item's app details and wires a button to the system's
 * app-details screen. populateAndShow first lets the base sheet bind and show itself. It then
 * looks up the item's package through PackageManager to set the icon and version, and installs a
 * click listener that opens the settings page for that package.
 */
package projekt.launcher.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.widget.WidgetsBottomSheet;

import projekt.launcher.R;

/***
 * A {@link WidgetsBottomSheet} that shows what the launcher knows of an item's app (icon, title,
 * package, version) and leads on to the system's app details.
 */
public class AppInfoBottomSheet extends WidgetsBottomSheet {

    public AppInfoBottomSheet(Context context, AttributeSet attrs) {
        // Passes 0 as the default style attribute, so only the XML attributes and the theme style
        // the sheet.
        super(context, attrs, 0);
    }

    @Override
    public void onWidgetsBound() { /* this sheet lists no widgets */ }

    @Override
    public void populateAndShow(ItemInfo itemInfo) {
        super.populateAndShow(itemInfo);

        String packageName = itemInfo.getTargetComponent().getPackageName();
        PackageManager pm = getContext().getPackageManager();
        ((TextView) findViewById(R.id.title)).setText(itemInfo.title);
        ((TextView) findViewById(R.id.packageName)).setText(packageName);
        try {
            // Flags 0 ask for no extra package data; only versionName and applicationInfo are read
            // from the result.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ((ImageView) findViewById(R.id.app_icon))
                    .setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));
            ((TextView) findViewById(R.id.version)).setText(
                    getContext().getString(R.string.app_info_version, packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
            // Not installed (any more): only the title and package are shown.
        }
        // The listener is replaced on each populateAndShow, so the button always targets the
        // latest item's package.
        findViewById(R.id.app_details).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
            // Android requires a new task when an activity is started from a context that is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        });
    }
}
