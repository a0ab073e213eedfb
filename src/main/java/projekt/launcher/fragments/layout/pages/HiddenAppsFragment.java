/*
 * Toggles an app in the hidden-app set when its row is clicked and saves the whole set. It then
 * updates the row's checkbox, marks each app in the set hidden and asks the launcher model to
 * reload. The adapter holds the set in selectedItems, keyed by flattened component names. It is
 * given the same sorted list this fragment indexes on clicks.
 */
package projekt.launcher.fragments.layout.pages;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.adapters.MultiSelectRecyclerViewAdapter;
import projekt.launcher.utils.CustomAppFilter;

/**
 * Lets the user pick apps to hide from the launcher, with one row per launcher app sorted by
 * label.
 */
public class HiddenAppsFragment extends Fragment
    implements MultiSelectRecyclerViewAdapter.ItemClickListener {

  public RecyclerView recyclerView;
  public MultiSelectRecyclerViewAdapter adapter;

  public List<LauncherActivityInfo> appItems;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Sorted in place before the adapter is built, so a click position indexes this list directly.
    appItems = Utilities.getLauncherItems(getContext());
    Collections.sort(appItems, new MultiSelectRecyclerViewAdapter.LabelComparator());

    recyclerView = (RecyclerView) inflater.inflate(R.layout.hidden_apps_fragment, container, false);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    adapter = new MultiSelectRecyclerViewAdapter(appItems, this);

    recyclerView.setAdapter(adapter);

    Utilities.changeActivityTheme(getActivity());

    return recyclerView;
  }

  @Override
  public void onItemClick(int index) {
    // NO_POSITION (-1) would make appItems.get throw, so such clicks are dropped.
    if (index == RecyclerView.NO_POSITION) return;

    final LauncherActivityInfo item = appItems.get(index);
    final ComponentName componentName = item.getComponentName();
    final String component = componentName.flattenToString();

    // Toggle the app in the hidden set and store the new set
    if (adapter.selectedItems.contains(component)) {
      adapter.selectedItems.remove(component);
    } else {
      adapter.selectedItems.add(component);
    }
    // The whole set is saved after each toggle, so the stored set matches the adapter's.
    CustomAppFilter.saveHiddenApps(adapter.selectedItems);

    // findViewHolderForAdapterPosition returns null when the row is not currently laid out, and
    // the checkbox update is then skipped.
    final MultiSelectRecyclerViewAdapter.ViewHolder holder =
        (MultiSelectRecyclerViewAdapter.ViewHolder)
            recyclerView.findViewHolderForAdapterPosition(index);
    if (holder != null) {
      holder.checkBox.setChecked(adapter.isSelected(component));
    }

    final Context context = getContext();
    // Marks every component still in the set as hidden, not only the one just clicked.
    for (Iterator iterator = adapter.selectedItems.iterator(); iterator.hasNext(); ) {
      final String hiddenComponent = (String) iterator.next();
      CustomAppFilter.setAppHidden(context, hiddenComponent, true);
    }

    // Reload the launcher model so the change shows up right away
    final LauncherAppState state = LauncherAppState.INSTANCE;
    // The null check skips the reload when there is no launcher state.
    if (state != null) {
      state.mModel.forceReload();
    }
  }

  @Override
  public void onDestroy() {
    // Pause and destroy both restore the search button that onResume's setSearchVisibility call
    // changed.
    super.onDestroy();
    ((SettingsActivity) getActivity()).showSearchButton();
  }

  @Override
  public void onPause() {
    super.onPause();
    ((SettingsActivity) getActivity()).showSearchButton();
  }

  @Override
  public void onResume() {
    super.onResume();
    final SettingsActivity activity = (SettingsActivity) getActivity();
    activity.setSearchVisibility(true);
  }

}
