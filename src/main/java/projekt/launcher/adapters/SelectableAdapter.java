/*
 * Base adapter holding a mutable set of selected flattened component names, filled at construction
 * with the hidden apps from CustomAppFilter, so those apps start out checked.
 */
package projekt.launcher.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;

import java.util.HashSet;
import java.util.Set;

import projekt.launcher.utils.CustomAppFilter;

public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** Flattened component names; the hidden-apps page edits this set in place. */
    public final Set<String> selectedItems = new HashSet<>();

    SelectableAdapter() {
        Context mContext = LauncherAppState.INSTANCE.mContext;
        Set<String> hiddenApps = CustomAppFilter.getHiddenApps();
        // With no hidden apps the selection simply starts empty.
        if (!hiddenApps.isEmpty()) {
            selectedItems.addAll(hiddenApps);
        }
    }

    public boolean isSelected(String key) {
        return selectedItems.contains(key);
    }
}
