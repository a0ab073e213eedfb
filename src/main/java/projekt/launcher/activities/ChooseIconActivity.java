/*
 * Builds two name lists once in onCreate, the chosen pack's drawable names and the installed
 * packages, and passes them with the search text and the grid adapter to
 * IconsSearchUtils.filterIcons. The adapter lays the filtered pack list first and the default list
 * after it in one position range, with null entries drawn as full-width headers. A tap resolves
 * the drawable and hands it to pickIcon, which saves it for the item named by the static fields
 * and closes the activity, so those statics must be set before the activity starts.
 */
package projekt.launcher.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.IconCache;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.Utilities;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.R;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.utils.IconsSearchUtils;
import projekt.launcher.views.EditBottomSheet;

/**
 * Picks one icon for the item of the edit sheet: the icons of one icon pack (drawable names) and
 * the default ones (each app's own icon, named by its package, stored under the pack "Default").
 * The search field filters both lists as the user types.
 */
public class ChooseIconActivity extends Activity {
    /** The pack whose icons are shown; absent: only the default icons. */
    public static final String EXTRA_ICON_PACK = "icon_pack";
    /**
     * Grid width in cells; header rows span all of them.
     */
    public static final int COLUMNS = 4;

    /** What the pick is for, set by the icon-pack popup before it starts this activity. */
    public static EditBottomSheet sheet;
    public static ImageView anchor;
    public static ItemInfo item;
    /**
     * When true, item must be a ShortcutInfo, since pickIcon casts it; otherwise item goes to the
     * icon cache.
     */
    public static boolean isShortcut;

    public IconsHandler iconsHandler;
    public String iconPack;
    /** Null when no pack is shown. */
    public List<String> iconPackIcons;
    /**
     * One package name per installed app, in the model's order, without repeats.
     */
    public final List<String> defaultIcons = new ArrayList<>();
    public GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_icon_activity);
        iconsHandler = LauncherAppState.getInstance(this, false).mIconsHandler;
        iconPack = getIntent().getStringExtra(EXTRA_ICON_PACK);
        // Left null without a pack rather than loading any drawable names.
        iconPackIcons = iconPack == null ? null : iconsHandler.getAllDrawables(iconPack);
        List<AppInfo> apps = LauncherAppState.getInstance(this, false).mModel.mApps;
        // Holds the model list's lock while reading it, so code that changes the list under the
        // same lock cannot do so mid-loop.
        synchronized (apps) {
            for (AppInfo app : apps) {
                String packageName = app.componentName.getPackageName();
                // Apps with several launcher activities share a package and so share one entry.
                if (!defaultIcons.contains(packageName)) defaultIcons.add(packageName);
            }
        }

        adapter = new GridAdapter();
        RecyclerView grid = findViewById(R.id.icons);
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMNS);
        // A section header takes a whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Asked per position by the layout: a null name is a header and fills a row of
                // four cells, a name fills one cell.
                return adapter.getIcon(position) == null ? COLUMNS : 1;
            }
        });
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(adapter);
        // An empty query fills the grid with every icon before the user types.
        IconsSearchUtils.filterIcons("", iconPackIcons, defaultIcons, adapter);

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Refilters from the full lists on every edit, so deleting characters brings icons
                // back.
                IconsSearchUtils.filterIcons(s.toString(), iconPackIcons, defaultIcons, adapter);
            }
        });
    }

    /**
     * Stores the icon for the item, as the edit sheet stores a title: a shortcut in its row, an
     * app in the icon cache's custom entry. The sheet refreshes the launcher's icons on close.
     */
    public void pickIcon(String pack, String name, Drawable icon) {
        // The shaped drawable is both shown on the anchor and, for apps, saved to the cache; a
        // shortcut saves only the pack and icon name.
        Drawable shaped = iconsHandler.applyIconShape(icon);
        if (anchor != null) anchor.setImageDrawable(shaped);
        if (isShortcut) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) item;
            shortcutInfo.iconName = name;
            shortcutInfo.iconPackPackageName = pack;
            shortcutInfo.updateDatabase(name, "iconName");
            shortcutInfo.updateDatabase(pack, "iconPackName");
        } else {
            // UPDATE of the ICON part only (a title edit is UPDATE and TITLE, a reset RESET of
            // both parts).
            LauncherAppState.getInstance(this, false).mIconCache.addCustomInfoToDataBase(
                    IconCache.UPDATE, IconCache.ICON, shaped, item, null, pack, name);
        }
        // Flags the sheet so that closing it triggers the refresh.
        if (sheet != null) EditBottomSheet.markEdited(sheet);
        finish();
    }

    /** The icons as filtered: the pack's, then the default ones; a null entry heads a list. */
    public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<String> defaultIconsFiltered = new ArrayList<>();
        public List<String> iconPackIconsFiltered = new ArrayList<>();

        /** Without a pack the pack list comes empty, so the default icons show alone. */
        public void setFilteredIcons(List<String> defaultIcons, List<String> iconPackIcons,
                                     boolean iconPacksIsNull, String query) {
            defaultIconsFiltered = defaultIcons;
            iconPackIconsFiltered = iconPackIcons;
            // Rebinds the whole grid, since the lists are replaced rather than edited.
            notifyDataSetChanged();
        }

        public boolean isPackIcon(int position) {
            // Positions below the pack list's size are pack entries; everything after falls in the
            // default list.
            return position < iconPackIconsFiltered.size();
        }

        public String getIcon(int position) {
            return isPackIcon(position) ? iconPackIconsFiltered.get(position)
                    : defaultIconsFiltered.get(position - iconPackIconsFiltered.size());
        }

        /** The drawable of an entry: the pack's drawable, or the app's own icon. */
        public Drawable loadIcon(int position) {
            if (isPackIcon(position)) return iconsHandler.loadDrawable(iconPack, getIcon(position));
            try {
                // A default entry is a package name, so the app's icon is loaded by package; a
                // package removed since onCreate gives null.
                return getPackageManager().getApplicationIcon(getIcon(position));
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }

        @Override
        public int getItemCount() {
            return iconPackIconsFiltered.size() + defaultIconsFiltered.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is a header and type 0 an icon; onCreateViewHolder builds a TextView or an
            // ImageView accordingly.
            return getIcon(position) == null ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = new TextView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                view = new ImageView(parent.getContext());
                // Icon cells are 64 dp tall with 8 dp padding on every side; their width follows
                // the grid column.
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Utilities.pxFromDp(64, getResources().getDisplayMetrics())));
            }
            int padding = Utilities.pxFromDp(8, getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.itemView instanceof TextView) {
                // A header in the pack range names the pack by its app label, falling back to the
                // raw package name when that package is not found; the default header uses the
                // string resource.
                CharSequence title = getString(R.string.icon_pack_default);
                if (isPackIcon(position)) {
                    try {
                        title = getPackageManager().getApplicationLabel(
                                getPackageManager().getApplicationInfo(iconPack, 0));
                    } catch (PackageManager.NameNotFoundException e) {
                        title = iconPack;
                    }
                }
                ((TextView) holder.itemView).setText(title);
                return;
            }
            ImageView view = (ImageView) holder.itemView;
            view.setImageDrawable(loadIcon(position));
            view.setContentDescription(getIcon(position));
            view.setOnClickListener(v -> {
                // Reads the position at click time, since refiltering may have moved this holder
                // since it was bound.
                int pos = holder.getAdapterPosition();
                Drawable icon = loadIcon(pos);
                // A null drawable, such as that of an uninstalled package, makes the tap do
                // nothing.
                if (icon != null) {
                    // Default icons are saved under the pack name "Default" with the package name
                    // as icon name.
                    pickIcon(isPackIcon(pos) ? iconPack : "Default", getIcon(pos), icon);
                }
            });
        }
    }
}
