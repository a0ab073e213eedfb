/*
 * Backs a RecyclerView that lets the user pick the launcher's icon pack. reloadItems fills
 * packages with the pack names from the shared IconsHandler, wrapped in four null slots.
 * onBindViewHolder, getItemViewType and the ViewHolder's click handler all work out a row's role
 * from its position and those nulls, so the list layout and these checks must change together.
 * Choosing a pack goes through setIconPack, which switches the IconsHandler and rebinds every row
 * so the selection indicator moves; the back and market rows report to the BackButtonPressListener
 * instead.
 */
package projekt.launcher.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.PackageManagerHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import projekt.launcher.R;

/*  Adapter listing the installed icon packs.
 *  Two null entries are placed before the icon pack items (back and default icon pack)
 *  and two after them (a market divider and a "Market" entry at the end);
 *  we check for those entries later on throughout the code.
 *  The item types are configured through {@link #getItemViewType(int)}.
 */

@SuppressWarnings("unchecked")
public class IconPackAdapter
        extends RecyclerView.Adapter {

    /**
     * Row model: index 0 is back, 1 is the system default, then one package name per pack, then
     * the divider at size-2 and the market entry at size-1. With three packs the size is 7 and the
     * divider and market sit at 5 and 6; with no packs they sit at 2 and 3.
     */
    public List<String> packages = new ArrayList<>();

    public PackageManager packageManager;
    public IconsHandler iconsHandler;
    public Context context;

    /**
     * Called after the back row or the market row is clicked, never after a pack is chosen.
     */
    public BackButtonPressListener backButtonListener;

    public interface BackButtonPressListener {
        void onBackButtonPressed();
    }

    public IconPackAdapter(Context context, BackButtonPressListener backButtonListener) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        this.backButtonListener = backButtonListener;
        // The handler must be set before reloadItems, which reads the pack list from it.
        this.iconsHandler = LauncherAppState.INSTANCE.mIconsHandler;
        // Passing true skips notifyDataSetChanged, since nothing can be observing an adapter that
        // is still being constructed.
        reloadItems(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layoutResId;

        // Type 1 is the divider; the back row (type 2) shares the pack-item layout and is only
        // restyled in onBindViewHolder.
        if (viewType == 1) {
            layoutResId = R.layout.market_divider;
        } else {
            layoutResId = R.layout.icon_pack_item;
        }

        View view = LayoutInflater.from(context).inflate(layoutResId, null);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        IconPackAdapter.ViewHolder holder = (ViewHolder) viewHolder;

        // Recomputes the same type that getItemViewType returns, so the divider row returns before
        // anything is bound.
        int viewType = 0;

        if (position == 0 && packages.get(position) == null) {
            viewType = 2;
        } else if (position == (packages.size() - 2) && packages.get(position) == null) {
            viewType = 1;
        }

        if (viewType == 1) {
            return;
        }

        String packName = packages.get(position);
        String currentPackage = iconsHandler.getCurrentIconPack();

        if (packName == null) {
            switch (position) {
                case 0:
                    holder.iconView.setImageResource(R.drawable.ic_back);
                    holder.titleView.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    // An empty or null current pack means the system icons are in use, so the
                    // default row is marked selected.
                    boolean enabled = TextUtils.isEmpty(currentPackage);
                    try {
                        String systemUI = "com.android.systemui";
                        // The system UI package icon stands for the default pack; ic_framework is
                        // used when that package cannot be found.
                        holder.iconView.setImageDrawable(packageManager.getApplicationIcon(systemUI));
                    } catch (PackageManager.NameNotFoundException e) {
                        holder.iconView.setImageDrawable(context.getDrawable(R.drawable.ic_framework));
                    }
                    holder.titleView.setText(R.string.icon_pack_default);
                    holder.titleView.setSelected(enabled);
                    holder.selectedIndicator.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    return;
                default:
                    // The market row is the last index; any other null row reaching this branch is
                    // left unbound.
                    if (position == packages.size() - 1) {
                        holder.iconView.setImageResource(R.drawable.ic_market);
                        holder.titleView.setText(R.string.market);
                        holder.titleView.setSelected(false);
                    } else {
                        return;
                    }
            }
            // Reached only by the back and market rows, which never show the selection indicator.
            holder.selectedIndicator.setVisibility(View.INVISIBLE);

        } else {
            // A pack removed since reloadItems shows its package name, unselected, with no icon.
            try {
                boolean enabled = packName.equals(currentPackage);
                Drawable icon = packageManager.getApplicationIcon(packName);
                ApplicationInfo info = packageManager.getApplicationInfo(packName, 0);
                holder.iconView.setImageDrawable(icon);
                holder.titleView.setText(packageManager.getApplicationLabel(info));
                holder.titleView.setSelected(enabled);
                holder.selectedIndicator.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                holder.iconView.setImageDrawable(null);
                holder.titleView.setText(packName);
                holder.titleView.setSelected(false);
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void setIconPack(String packageName) {
        // Null is mapped to "" so that the default row, whose entry is null, matches an empty
        // current pack.
        if (TextUtils.isEmpty(packageName)) {
            packageName = "";
        }

        // The switch runs only on a real change, and the full notify is needed because two rows
        // change state: the old selection and the new one.
        if (!(iconsHandler.getCurrentIconPack().equals(packageName))) {
            iconsHandler.switchIconPack(packageName, false);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks the back row, 1 the divider, and 0 every pack, default and market row.
        if (position == 0 && packages.get(position) == null) {
            return 2;
        } else if (position == (packages.size() - 2) && packages.get(position) == null) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    public void reloadItems(boolean insideConstructor) {
        // Only the first element of the pair, the collection of pack package names, is used here.
        Pair pair = iconsHandler.getAllIconPacks();

        packages.clear();
        packages.addAll((Collection<String>) pair.first);
        // The two leading nulls are inserted after the packs are added, so indices 0 and 1 become
        // back and default and the packs shift to start at 2.
        packages.add(0, null);
        packages.add(1, null);
        packages.add(null);
        packages.add(null);

        if (!(insideConstructor)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Every row, the divider included, is clickable; its role is resolved from the adapter
     * position at click time.
     */
    public class ViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ImageView iconView;
        public ImageView selectedIndicator;

        public TextView titleView;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);

            iconView = view.findViewById(R.id.app_icon);
            titleView = view.findViewById(R.id.app_title);
            selectedIndicator = view.findViewById(R.id.selected_indicator);
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time, so it reflects any reload since the row was
            // bound.
            int pos = getAdapterPosition();

            if (pos == 0) {
                // back item pressed
            } else if (pos != (packages.size() - 1)) {
                // the market divider does nothing
                if (pos != (packages.size() - 2)) {
                    // Row 1 passes null, which setIconPack turns into "" for the default pack; the
                    // divider at size-2 is excluded by the check above.
                    setIconPack(packages.get(pos));
                }
                return;

            } else {
                // market item pressed we just launch a new market app search
                // activity intent
                new Handler().postDelayed(() -> {
                    try {
                        // Runs 200 ms after the click, while the back callback below fires at
                        // once; if no market app can handle the intent, only a toast is shown.
                        Intent intent = PackageManagerHelper.getMarketSearchIntent(context, "icon pack");
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context,
                                context.getString(R.string.activity_not_available),
                                Toast.LENGTH_SHORT).show();
                    }
                }, 200);
            }

            // Reached for the back row and the market row; pack clicks return early above, so the
            // picker stays open.
            backButtonListener.onBackButtonPressed();
        }
    }
}
