/*
 * Binds the launcher's activities to check-box rows and keeps the lock set stored under
 * LOCKED_APPS_KEY, the same set ProjektLauncher.startActivitySafely checks before each launch. The
 * set is loaded once into the adapter and written back whole on every toggle, so while the screen
 * is open the adapter's copy is what rows show and what gets saved. toggleSelection takes a
 * flattened component and its row position.
 */
package projekt.launcher.biometrics;

import android.content.pm.LauncherActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.adapters.MultiSelectRecyclerViewAdapter;

/**
 * The per-app biometric lock list: one hide_item row per launcher app, its check box showing
 * whether the app is locked. It keeps the order it is given, because the fragment maps a clicked
 * position straight into the same list.
 */
public class BiometricsRecyclerViewAdapter
        extends RecyclerView.Adapter<MultiSelectRecyclerViewAdapter.ViewHolder> {

    /** String set of the locked components, in ComponentName.flattenToString() form. */
    public static final String LOCKED_APPS_KEY = "fingerprint_lock_apps";

    public final List<LauncherActivityInfo> launcherActivities;
    public final MultiSelectRecyclerViewAdapter.ItemClickListener itemClickListener;
    /** Starts as the stored set, so locked apps start checked. */
    public final Set<String> lockedApps;

    public BiometricsRecyclerViewAdapter(List<LauncherActivityInfo> launcherActivities,
                                         MultiSelectRecyclerViewAdapter.ItemClickListener listener) {
        this.launcherActivities = launcherActivities;
        itemClickListener = listener;
        // Copies the stored set, because a set returned by getStringSet must not be changed in
        // place.
        lockedApps = new HashSet<>(
                App.getPrefs().getStringSet(LOCKED_APPS_KEY, Collections.emptySet()));
    }

    @Override
    public MultiSelectRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hide_item, parent, false);
        return new MultiSelectRecyclerViewAdapter.ViewHolder(itemLayoutView, itemClickListener);
    }

    @Override
    public void onBindViewHolder(MultiSelectRecyclerViewAdapter.ViewHolder holder,
                                 int position) {
        LauncherActivityInfo info = launcherActivities.get(position);
        holder.labelView.setText(info.getLabel());
        // Density 0 asks for the icon at the default density.
        holder.iconView.setImageDrawable(info.getIcon(0));
        // The checked state is recomputed from the set on every bind, so a recycled row never
        // keeps an old tick.
        holder.checkBox.setChecked(lockedApps.contains(info.getComponentName().flattenToString()));
    }

    @Override
    public int getItemCount() {
        return launcherActivities.size();
    }

    /**
     * Flips the lock of one component and stores the whole set. Only a row that is laid out has
     * its check box updated here; others show the new state when bound.
     */
    public void toggleSelection(String component, int index, RecyclerView recyclerView) {
        // remove returns false when the component was not locked, so one line flips it: {a}
        // toggled for a gives {}, and toggled again gives {a}.
        if (!lockedApps.remove(component)) lockedApps.add(component);
        // Stores a fresh copy, so the set the preferences hold is not the one edited on the next
        // toggle.
        App.getPrefs().edit().putStringSet(LOCKED_APPS_KEY, new HashSet<>(lockedApps)).apply();

        MultiSelectRecyclerViewAdapter.ViewHolder holder =
                (MultiSelectRecyclerViewAdapter.ViewHolder)
                        recyclerView.findViewHolderForAdapterPosition(index);
        // findViewHolderForAdapterPosition gives null for a row that is off screen or not yet laid
        // out.
        if (holder != null) holder.checkBox.setChecked(lockedApps.contains(component));
    }
}
