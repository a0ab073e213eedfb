/*
 * Builds an app chooser's rows once, in the constructor, as parallel apps and labels lists with a
 * null first entry for None. getView draws a row from both lists and marks every row whose package
 * matches the stored one.
 */
package projekt.launcher.utils;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Rows of an app chooser dialog: "None" first, then each launcher activity with its icon and
 * label. The app whose package is stored under the preference key is marked. The dialog's
 * "which" index is an index into apps, whose null entry means no app. Labels are read here, so
 * it may be built off the UI thread.
 */
public class AllAppsDialogAdapter extends BaseAdapter {

    public final Context context;
    /**
     * Parallel to labels: index i of both lists is the same row.
     */
    public final List<LauncherActivityInfo> apps = new ArrayList<>();
    public final List<CharSequence> labels = new ArrayList<>();
    /** The package stored under the preference key, or null. */
    public final String selectedPackage;

    public AllAppsDialogAdapter(Context context, List<LauncherActivityInfo> launcherItems,
                                String preferenceKey) {
        this.context = context;
        // Read once at construction, so later changes to the preference don't move the mark.
        this.selectedPackage = App.getPrefs().getString(preferenceKey, null);
        // Row 0 is None, so launcherItems[i] lands at row i + 1.
        apps.add(null);
        labels.add(context.getString(R.string.app_chooser_none));
        for (LauncherActivityInfo info : launcherItems) {
            apps.add(info);
            // getLabel runs here once per app, not on each getView.
            labels.add(info.getLabel());
        }
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public LauncherActivityInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every field below must be reset.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(R.layout.icon_pack_item, parent, false);
        LauncherActivityInfo info = apps.get(position);
        String packageName = info == null ? null : info.getApplicationInfo().packageName;
        ImageView icon = view.findViewById(R.id.app_icon);
        if (info == null) {
            // The None row clears any icon left from a recycled row.
            icon.setImageDrawable(null);
        } else {
            // Density 0 asks for the default density; the badged icon carries the work-profile
            // badge where one applies.
            icon.setImageDrawable(info.getBadgedIcon(0));
        }
        ((TextView) view.findViewById(R.id.app_title)).setText(labels.get(position));
        // The None row is marked when nothing is stored. An app row is marked when its package
        // equals the stored one, so every activity of that package is marked.
        boolean selected = packageName == null ? selectedPackage == null
                : packageName.equals(selectedPackage);
        // INVISIBLE keeps the indicator's space, so unmarked rows keep the same layout.
        view.findViewById(R.id.selected_indicator)
                .setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
