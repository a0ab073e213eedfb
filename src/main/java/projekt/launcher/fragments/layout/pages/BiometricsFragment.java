/*
 * Shows every launcher app in a vertical list and toggles an app's selection when its row is
 * clicked. onCreateView loads and sorts the apps, then hands that same list to
 * BiometricsRecyclerViewAdapter, with this fragment as its click listener. While the list is
 * shown, the settings search is made visible, and on pause or destroy the search button is
 * restored.
 */
package projekt.launcher.fragments.layout.pages;

import android.content.pm.LauncherActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Utilities;

import java.util.Collections;
import java.util.List;

import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.adapters.MultiSelectRecyclerViewAdapter;
import projekt.launcher.biometrics.BiometricsRecyclerViewAdapter;

/**
 * List of launcher apps for biometrics selection, sorted by label.
 */
public class BiometricsFragment extends Fragment
    implements MultiSelectRecyclerViewAdapter.ItemClickListener {

  public RecyclerView recyclerView;
  public BiometricsRecyclerViewAdapter adapter;

  public List<LauncherActivityInfo> appItems;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Sorted in place before the adapter is built, so the click index in onItemClick refers to
    // this list in label order.
    appItems = Utilities.getLauncherItems(getContext());
    Collections.sort(appItems, new MultiSelectRecyclerViewAdapter.LabelComparator());

    recyclerView = (RecyclerView) inflater.inflate(R.layout.biometrics_fragment, container, false);

    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));

    adapter = new BiometricsRecyclerViewAdapter(appItems, this);

    recyclerView.setAdapter(adapter);

    return recyclerView;
  }

  @Override
  public void onItemClick(int index) {
    // NO_POSITION (-1) would make appItems.get throw, so such clicks are dropped.
    if (index == RecyclerView.NO_POSITION) return;

    final LauncherActivityInfo item = appItems.get(index);
    // Selection is keyed by the flattened component name, so two apps with the same label stay
    // distinct.
    adapter.toggleSelection(item.getComponentName().flattenToString(), index, recyclerView);
  }

  @Override
  public void onDestroy() {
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
