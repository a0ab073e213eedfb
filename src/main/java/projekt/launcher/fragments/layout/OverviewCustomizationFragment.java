/*
 * Lets the user edit the ordered list of overview actions, kept as "action:position" strings in a
 * preference string set. onCreate loads the stored items and sorts them by position. onCreateView
 * shows them in a RecyclerView, where rows can be dragged by their handle, swiped away, or ticked
 * and removed in delete mode, and adds a floating actions menu with create and delete buttons and
 * a shade that fades in behind it. Every change goes through the shared items list, then
 * renumberItems, saveItems and refreshAvailableActions. refreshAvailableActions recomputes which
 * action values are still unused, and the add dialog offers those.
 */
package projekt.launcher.fragments.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Holds the list state and view references that the listeners, the inner adapter and the touch
 * helper callback all read and change in place.
 */
public class OverviewCustomizationFragment extends Fragment {
    /**
     * Actions added on first run; each ends with ':' so appending a position gives a stored item,
     * e.g. "wallpaper:" with 0 becomes "wallpaper:0". Apart from system_settings and iconpack,
     * their rows count as defaults that cannot be swiped away or ticked for removal.
     */
    public static final String[] ACTIONS = {
            "wallpaper:", "widgets:",
            "iconpack:", "settings:", "system_settings:"};
    /**
     * Ordered items, each "action:position"; the number after the colon is the only thing that
     * restores the order after saving, because the preference stores an unordered set.
     */
    public final List<String> items = new ArrayList<>();
    /**
     * Action values gathered while leaving delete mode; emptied at the end of each delete-button
     * click.
     */
    public final List<String> removedActions = new ArrayList<>();
    /**
     * Values from overview_actions_values that no item uses yet; rebuilt by
     * refreshAvailableActions and read by the add dialog.
     */
    public String[] availableActions;
    public RecyclerView recyclerView;
    public ItemTouchHelper itemTouchHelper;
    public ImageView shade;
    /**
     * True while rows show checkboxes instead of drag handles; the create button is out of the
     * menu for that time.
     */
    public boolean deleteMode;
    public FloatingActionsMenu actionsMenu;
    public FloatingActionButton createButton;
    /**
     * Action picked in the add dialog's spinner; the OK button consumes it and sets it back to
     * null.
     */
    public String pendingAction;

    /**
     * Shows a dialog with a spinner of the still unused actions; nothing changes until OK is
     * pressed, and then the picked action is appended at the end of the list.
     */
    public final void showAddActionDialog() {
        // Build the spinner dialog view
        var spinnerAdapter = new CustomSpinnerAdapter();
        var container = getLayoutInflater().inflate(R.layout.select_custom_action_dialog, null, false);
        var spinner = (Spinner) container.findViewById(R.id.spinner);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skip the initial hint entry at position 0
                if (position <= 0) return;
                // The pick is only remembered here; the list itself is changed by the OK button.
                pendingAction = availableActions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Create and show the dialog
        var builder = new AlertDialog.Builder(getActivity());
        builder.setView(container);
        builder.setTitle(R.string.create);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // With nothing picked past the hint, OK just closes the dialog.
            if (pendingAction != null) {
                // Add a new item
                int index = items.size();
                // The new item takes the current size as its number, so it lands last and its
                // suffix matches its position: with five items it is stored as "<action>:5". It is
                // then saved, the adapter is told of the insert, and the available actions are
                // recomputed so the same action is no longer offered.
                items.add(pendingAction + ':' + index);

                // Save items
                saveItems();

                // Notify about the new item
                recyclerView.getAdapter().notifyItemInserted(index);

                // Reset pending action value
                pendingAction = null;

                // Refresh available actions
                refreshAvailableActions();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.overview_customize_fragment, null, false);

        // Collapse the menu when the shade is touched outside of it
        shade = view.findViewById(R.id.shade);
        // While the menu is expanded, a touch outside the menu's visible rect collapses it and is
        // not consumed; any other touch on the shade is consumed, so it does not reach the views
        // beneath.
        shade.setOnTouchListener((v, event) -> {
            // Hide the actions menu
            int x = (int) event.getX();
            int y = (int) event.getY();
            Rect menuArea = new Rect();
            actionsMenu.getGlobalVisibleRect(menuArea);
            if (actionsMenu.isExpanded() && !menuArea.contains(x, y)) {
                hideActionsMenu();
                return false;
            }
            return true;
        });

        // Add listeners
        actionsMenu = view.findViewById(R.id.floating_actions_menu);
        // Expanding fades the shade in; collapsing fades it out again through hideActionsMenu.
        actionsMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuCollapsed() {
                hideActionsMenu();
            }

            @Override
            public void onMenuExpanded() {
                fadeInShade(OverviewCustomizationFragment.this);
            }
        });

        // Initialize views
        createButton = view.findViewById(R.id.create_button);
        FloatingActionButton deleteButton = view.findViewById(R.id.delete_button);

        // The menu is closed before the add dialog opens, so the shade is gone behind the dialog.
        createButton.setOnClickListener(v -> {
            hideActionsMenu();
            showAddActionDialog();
        });
        // Toggles delete mode. Entering it takes the create button out of the menu, shows each
        // row's checkbox and hides its handle. Leaving it collects the ticked rows, removes their
        // items, then renumbers, saves and refreshes the available actions, and finally restores
        // the handles and the create button.
        deleteButton.setOnClickListener(v -> {
            hideActionsMenu();

            // Update ui
            if (deleteMode) {
                deleteMode = false;
                actionsMenu.addButton(createButton);
            } else {
                actionsMenu.removeButton(createButton);
                deleteMode = true;
            }
            // Only rows currently attached to the recycler view are visited, since getChildCount
            // counts the attached child views.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                ViewHolder holder = (ViewHolder)
                        recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder == null) continue;
                var checkBox = (CheckBox) holder.itemView.findViewById(R.id.delete);
                var handleView = (ImageView) holder.itemView.findViewById(R.id.handle);
                if (deleteMode) {
                    checkBox.setVisibility(View.VISIBLE);
                    handleView.setVisibility(View.GONE);
                } else {
                    // Check if item is selected for removal
                    if (checkBox.isChecked()) {
                        // Get the selected action title text
                        var titleText = ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString();

                        // A ticked row is mapped back to its action value by finding its title
                        // text in the entries array and taking the value at the same index, so the
                        // two resource arrays must stay parallel.
                        var entries = getContext().getResources().getStringArray(R.array.overview_actions_entries);
                        var values = getContext().getResources().getStringArray(R.array.overview_actions_values);
                        for (int j = 0; j < values.length; j++) {
                            // Find corresponding resource value
                            if (!entries[j].equals(titleText))
                                continue;

                            // Save the value for removal
                            removedActions.add(values[j]);
                            // The first matching entry is enough; one value is recorded per ticked
                            // row.
                            break;
                        }
                    }
                    // Reset checkbox state
                    checkBox.setChecked(false);
                    // Each visited row is unticked and hidden whether or not it was ticked, so the
                    // next delete mode starts with no ticks.
                    checkBox.setVisibility(View.GONE);
                    handleView.setVisibility(View.VISIBLE);
                }
            }

            var adapter = (CustomListAdapter)
                    recyclerView.getAdapter();
            if (adapter != null) {
                // Remove the selected items
                for (var action : removedActions)
                    for (int i = 0; i < items.size(); i++) {
                        // The match uses the prefix with its colon, so "settings" removes
                        // "settings:2" but not "system_settings:4".
                        if (items.get(i).startsWith(action + ':'))
                            items.remove(i);
                    }
                // Update the items index
                adapter.renumberItems();
                // Removal leaves gaps in the numbers, e.g. [wallpaper:0, assistant:1, widgets:2]
                // minus assistant gives widgets:2 in slot 1; renumbering turns it into widgets:1
                // before the full refresh and save.
                adapter.notifyDataSetChanged();

                // Save the new items
                saveItems();

                // Refresh available actions
                refreshAvailableActions();
            }

            // Reset removed items
            removedActions.clear();
        });

        // Initialize adapter
        var adapter = new CustomListAdapter();

        // Initialize recyclerView
        recyclerView = view.findViewById(R.id.recycler_view);
        // A vertical, non-reversed list, so the row order on screen is the items order.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Initialize helper callback
        var callback = new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag up and down; swipe sideways only for items of view type 1
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Rows of view type 1 (non-defaults) can be swiped either way; type 2 rows get no
                // swipe flags, so only dragging applies to them.
                final int swipeFlags = viewHolder.getItemViewType() == 1
                        ? ItemTouchHelper.START | ItemTouchHelper.END : 0;
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is off; a drag starts only from a row's handle, through
                // startDrag in onBindViewHolder.
                return false;
            }

            /**
             * A drag moves the item in the list and a swipe removes it; either way the items are
             * renumbered and saved, as after an add or a delete.
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                int from = viewHolder.getAdapterPosition(), to = target.getAdapterPosition();
                // Removing and then inserting at the target shifts the rows in between: moving 0
                // to 2 in [a, b, c] gives [b, c, a]. Renumbering then rewrites each suffix to its
                // new position before the set is saved.
                items.add(to, items.remove(from));
                adapter.renumberItems();
                adapter.notifyItemMoved(from, to);
                saveItems();
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's item is dropped, the rest are renumbered and saved, and its
                // action becomes available to the add dialog again.
                int position = viewHolder.getAdapterPosition();
                items.remove(position);
                adapter.renumberItems();
                adapter.notifyItemRemoved(position);
                saveItems();
                refreshAvailableActions();
            }
        };

        // Add callback
        itemTouchHelper = new ItemTouchHelper(callback);

        // Attach the helper to the recycler view; attaching to the same view twice does nothing,
        // and a different view is detached from first.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return view;
    }

    /**
     * Sets the icon for a known action value; for any other value the image view is left as it
     * was.
     */
    public final void setActionIcon(ImageView imageView, String action) {
        switch (action) {
            case "lock_screen":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_lock));
                break;
            case "qs_expand":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_quicksettings));
                break;
            case "qs_pulldown":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_notifications));
                break;
            case "assistant":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_assistant));
                break;
            case "google_search":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_search));
                break;
            case "google_page":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_google));
                break;
            case "default_page":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_default_page));
                break;
            case "wallpaper":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_wallpaper));
                break;
            case "widgets":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_widget));
                break;
            case "iconpack":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_icon_pack));
                break;
            case "settings":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_setting));
                break;
            case "system_settings":
                imageView.setImageDrawable(getContext().getDrawable(R.drawable.ic_system_settings));
                break;
        }
    }

    /**
     * Maps an action value to its title string; any other value falls through to the none title.
     */
    public final int getActionTitleRes(String key) {
        switch (key) {
            case "lock_screen":
                return R.string.gesture_action_lock_screen_admin;
            case "qs_expand":
                return R.string.gesture_action_qs_expand;
            case "qs_pulldown":
                return R.string.gesture_action_qs_pulldown;
            case "assistant":
                return R.string.gesture_action_open_assistant;
            case "google_search":
                return R.string.gesture_action_google_search;
            case "google_page":
                return R.string.gesture_action_google_page;
            case "default_page":
                return R.string.gesture_action_default_page;
            case "wallpaper":
                return R.string.wallpaper_button_text;
            case "widgets":
                return R.string.widget_button_text;
            case "iconpack":
                return R.string.icon_pack_button_text;
            case "settings":
                return R.string.settings_button_text;
            case "system_settings":
                return R.string.system_settings_button_text;
        }

        // Unknown action, use the none title
        return R.string.none;
    }

    /**
     * Loads the stored items. When nothing is stored, the ACTIONS are added as "wallpaper:0"
     * through "system_settings:4" and saved at once; otherwise they are sorted by number. Either
     * way, the available actions are computed before any view or dialog reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve current items from preference
        items.addAll(App.getPreferences().getStringSet("key_overview_items", Collections.<String>emptySet()));

        // Handle the first run
        if (items.isEmpty()) {
            // Add default actions
            for (int i = 0; i < ACTIONS.length; i++)
                items.add(ACTIONS[i] + i);

            // Save items
            saveItems();
        }
        // Handle upon load sorting
        else
            Collections.sort(items, (lhs, rhs) -> {
                // The stored set carries no order, so items are sorted by the number after the
                // colon, putting "wallpaper:0" before "settings:3". Each item must be a colon
                // followed by an integer, or the split or Integer.valueOf throws; null entries
                // compare as equal.
                if (lhs == null || rhs == null)
                    return 0;

                // Use index to sort the list items
                int index1 = Integer.valueOf(lhs.split(":")[1]);
                int index2 = Integer.valueOf(rhs.split(":")[1]);
                return Integer.compare(index1, index2);
            });

        // Initialize available actions
        refreshAvailableActions();
    }

    /**
     * Fades the shade to 0.3 alpha over 200 ms, making it visible as the animation starts and
     * pinning the alpha when it ends.
     */
    public static void fadeInShade(OverviewCustomizationFragment fragment) {
        fragment.shade.animate()
                .alpha(0.3f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        fragment.shade.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        fragment.shade.setAlpha(0.3f);
                    }
                });
    }

    /**
     * Fades the shade to zero over 200 ms and then sets it GONE so it stops catching touches, and
     * collapses the menu.
     */
    public final void hideActionsMenu() {
        shade.animate()
                .alpha(0f)
                .setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        shade.setAlpha(0f);
                        shade.setVisibility(View.GONE);
                    }
                });
        actionsMenu.collapse();
    }

    /**
     * Rebuilds availableActions as the resource values that are no item's prefix, in resource
     * order: with items [wallpaper:0, lock_screen:1], neither wallpaper nor lock_screen is kept.
     * It uses getResources, so the fragment must be attached.
     */
    public final void refreshAvailableActions() {
        // Get all available actions
        var actions = getResources().getStringArray(R.array.overview_actions_values);

        // Filter for value only
        var actionValues = new ArrayList<String>();
        // Only the part before the first colon is compared, so the numbers do not affect
        // availability.
        for (var item : items)
            actionValues.add(item.split(":")[0]);

        // Find actions that is available
        var availableActionsList = new ArrayList<String>();
        for (var action : actions)
            if (!actionValues.contains(action))
                availableActionsList.add(action);

        // Set the available actions
        availableActions = availableActionsList.toArray(new String[0]);
    }

    /**
     * Writes the items as a string set applied in the background; since the set keeps no order,
     * the items must be renumbered before saving after any reorder or removal.
     */
    public final void saveItems() {
        App.getPreferences().edit().putStringSet("key_overview_items",
                new HashSet<>(items)).apply();
    }

    /**
     * A plain holder; rows look up their child views by id on each use.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Reads and rewrites the fragment's items list directly, so it always shows the same data the
     * listeners change.
     */
    public class CustomListAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Returns 2 for default rows and 1 for the rest. A row is default when its action names
         * one of ACTIONS, apart from system_settings and iconpack: "widgets:1" gives 2, while
         * "iconpack:2" and "lock_screen:5" give 1.
         */
        @Override
        public int getItemViewType(int position) {
            boolean isDefault = false;
            var action = items.get(position).split(":")[0];
            for (var a : ACTIONS)
                if (!action.equals("system_settings") && !action.equals("iconpack")
                        && a.split(":")[0].equals(action)) {
                    isDefault = true;
                    break;
                }

            // Specify item view type for
            // delete-able and non-delete-able items
            return isDefault ? 2 : 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            var view = getLayoutInflater().inflate(R.layout.overview_customize_item,
                    parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Sets the row's title and icon from its action, enables the checkbox only for rows that
         * are not defaults, and wires the handle for dragging and the row for quick ticking.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Get the needed info
            var action = items.get(position).split(":")[0];

            // Get views
            var title = (TextView) holder.itemView.findViewById(R.id.title);
            var handle = (ImageView) holder.itemView.findViewById(R.id.handle);
            var checkBox = (CheckBox) holder.itemView.findViewById(R.id.delete);
            var imageView = (ImageView) holder.itemView.findViewById(R.id.overview_icon);

            // Update views
            var actionTitleRes = getActionTitleRes(action);
            title.setText(getResources().getString(actionTitleRes));
            setActionIcon(imageView, action);

            // Default actions cannot be deleted
            boolean isDefault = false;
            // The same default rule as getItemViewType, so rows whose checkbox is disabled are
            // also the rows that cannot be swiped.
            var target = items.get(position).split(":")[0];
            for (var a : ACTIONS) {
                // System settings and icon pack never count as defaults
                if (target.equals("system_settings") || target.equals("iconpack"))
                    break;

                if (a.split(":")[0].equals(target)) {
                    isDefault = true;
                    break;
                }
            }
            checkBox.setEnabled(!isDefault);

            // Add onTouchListener (for initial drag)
            handle.setOnTouchListener((v, event) -> {
                // Returns false so the touch is not consumed by the handle.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Start drag operation; the helper logs why when dragging cannot start.
                    itemTouchHelper.startDrag(holder);
                }
                return false;
            });

            // Add onClick listener (for quick delete)
            holder.itemView.setOnClickListener(v -> {
                // A row click toggles the checkbox only in delete mode and only for rows that can
                // be deleted.
                if (!checkBox.isEnabled() || checkBox.getVisibility() != View.VISIBLE) return;

                // Update checkbox
                checkBox.setChecked(!checkBox.isChecked());
            });
        }

        /**
         * Rewrites each item's suffix to its position, e.g. [assistant:3, widgets:0] becomes
         * [assistant:0, widgets:1]. The list is changed in place because the fragment, the adapter
         * and the callback all share it. A null entry is skipped, but the counter still advances,
         * leaving a gap for it.
         */
        public void renumberItems() {
            // Copy the current items
            var clonedItems = new ArrayList<String>(items);

            // Renumber the items
            int count = clonedItems.size();
            // A copy was taken first because items is cleared here before being refilled.
            items.clear();

            for (int i = 0; i < count; i++) {
                var oldItem = clonedItems.get(i);
                if (oldItem == null)
                    continue;

                // Store old action values
                var action = oldItem.split(":")[0];

                // Add the re-numbered item
                items.add(action + ':' + i);
            }
        }
    }

    /**
     * Spinner adapter whose first label is the hint entry, followed by the entry of each value
     * still available, in resource order.
     */
    private class CustomSpinnerAdapter extends BaseAdapter {
        public String[] labels;

        /**
         * Reads availableActions, so refreshAvailableActions must already have run.
         */
        public CustomSpinnerAdapter() {
            var labelsList = new ArrayList<String>();
            // Add labels
            var entries = getResources().getStringArray(R.array.overview_actions_entries);
            var values = getResources().getStringArray(R.array.overview_actions_values);
            // Add an initial hint
            labelsList.add(entries[0]);
            // Add available actions as labels
            for (int i = 1; i < entries.length; i++)
                if (Arrays.asList(availableActions).contains(values[i]))
                    labelsList.add(entries[i]);
            // Put the entries to the labels array
            labels = labelsList.toArray(new String[0]);
        }

        @Override
        public int getCount() {
            return availableActions.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the given convertView and its tagged ItemHolder, inflating a new row only when
         * none is passed. The row's root must be a TextView, since the holder's view is cast to
         * one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater()
                        .inflate(R.layout.select_custom_action_dialog_item, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ItemHolder) convertView.getTag();

            // Set item text
            TextView text = (TextView) holder.itemView;
            text.setText(labels[position]);
            return convertView;
        }

        /**
         * Caches the inflated row on its tag so recycled rows skip a fresh inflate.
         */
        class ItemHolder {
            public View itemView;

            public ItemHolder(View view) {
                itemView = view;
            }
        }
    }
}
