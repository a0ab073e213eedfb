/*
 * Lists launcher activities in a RecyclerView, sorted by label regardless of case. Each row shows
 * a label, an icon and a checkbox. The checkbox is ticked when the activity's flattened component
 * name is in the selectedItems set inherited from SelectableAdapter. A row click only reports its
 * adapter position to the ItemClickListener; the adapter itself never changes the selection.
 */
package projekt.launcher.adapters;

import android.content.pm.LauncherActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import projekt.launcher.R;

public class MultiSelectRecyclerViewAdapter extends SelectableAdapter {

    private final List<LauncherActivityInfo> launcherActivities;
    private final ItemClickListener itemClickListener;

    public MultiSelectRecyclerViewAdapter(List<LauncherActivityInfo> launcherActivities,
                                          ItemClickListener listener) {
        this.launcherActivities = launcherActivities;
        itemClickListener = listener;
        // Sorts the caller's list in place, so positions passed to the listener index that same
        // sorted list.
        sortByLabel();
    }

    public static class LabelComparator implements Comparator<LauncherActivityInfo> {
        @Override
        public int compare(LauncherActivityInfo lhs, LauncherActivityInfo rhs) {
            // Case-insensitive, so "camera" sorts before "Clock".
            return lhs.getLabel().toString().compareToIgnoreCase(rhs.getLabel().toString());
        }
    }

    private void sortByLabel() {
        Collections.sort(launcherActivities, (lhs, rhs) -> lhs.getLabel().toString().compareToIgnoreCase(rhs.getLabel().toString()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row root's layout_* attributes from the XML are not
        // applied.
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hide_item, null);
        return new ViewHolder(itemLayoutView, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder theHolder, int position) {
        ViewHolder holder = (ViewHolder) theHolder;
        // Uses the same flattened-name form as the entries in selectedItems; any other format
        // would never match.
        String componentKey = launcherActivities.get(position).getComponentName().flattenToString();

        holder.labelView.setText(launcherActivities.get(position).getLabel());
        // Density 0 asks for the icon at the default density.
        holder.iconView.setImageDrawable(launcherActivities.get(position).getIcon(0));

        // Set on every bind because holders are recycled; otherwise a reused row could keep
        // another app's check state.
        holder.checkBox.setChecked(isSelected(componentKey));
    }

    @Override
    public int getItemCount() {
        return launcherActivities.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView labelView;
        public CheckBox checkBox;
        public ImageView iconView;
        public ItemClickListener clickListener;

        public ViewHolder(View itemLayoutView, ItemClickListener onItemClick) {
            super(itemLayoutView);
            clickListener = onItemClick;
            labelView = itemLayoutView.findViewById(R.id.label);
            iconView = itemLayoutView.findViewById(R.id.icon);
            checkBox = itemLayoutView.findViewById(R.id.check);
            itemLayoutView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during layout changes, and
            // it is passed on unchanged.
            if (clickListener != null) clickListener.onItemClick(getAdapterPosition());
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
