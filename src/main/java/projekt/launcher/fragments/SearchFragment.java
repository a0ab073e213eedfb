/*
 * Runs a settings search screen. The toolbar SearchView sends each text change to
 * onQueryTextChange, which scans SettingsActivity.preferenceOwners (pairs of a Preference and the
 * screen class that holds it) and hands the matches to SearchAdapter. Matching is a
 * case-insensitive substring test on titles that starts after more than two characters. It skips
 * keys the running ProjektLauncher hides and, without Plus, the rows of the PRO_SCREENS classes.
 * Tapping a result creates the owning screen by reflection, pops the search from the back stack
 * and swaps that screen in. onCreateView must run before the first query, because the query
 * handler writes to the list, container and adapter it creates.
 */
package projekt.launcher.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;
import com.android.launcher3.util.Themes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.behaviour.GesturesFragment;
import projekt.launcher.fragments.layout.widgets.Smartspace;
import projekt.launcher.fragments.theming.TypographyFragment;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {
    public static final String TAG = "SearchFragment";

    /**
     * Shown instead of the list only when a query longer than two characters finds no match.
     */
    public LinearLayout notFoundContainer;
    public RecyclerView recyclerView;
    public SearchAdapter adapter;

    public SearchView searchView;

    /** The screens whose entry needs Plus (tab_gestures, tab_typography, google_smartspace). */
    private static final List<Class> PRO_SCREENS =
            Arrays.asList(GesturesFragment.class, TypographyFragment.class, Smartspace.class);

    @Override
    public void onResume() {
        // Hides the activity's own search entry while this screen is up. The close listener brings
        // it back through showSearchButton.
        final SettingsActivity activity = (SettingsActivity) getActivity();
        if (activity != null) {
            activity.setSearchVisibility(false);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // Needed so that onCreateOptionsMenu is called, which is where the SearchView and its
        // query listener are set up.
        setHasOptionsMenu(true);
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against a container.
        View v = inflater.inflate(R.layout.search_fragment, null, false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        adapter = new SearchAdapter();
        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        notFoundContainer = v.findViewById(R.id.search_not_found_container);
        return v;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to SearchView's default handling. Results already update
        // on every keystroke through onQueryTextChange.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Lower-cased once so the title test below is case-insensitive. Titles are lower-cased the
        // same way.
        String input = newText.toLowerCase();
        // LinkedHashMap keeps matches in the iteration order of preferenceOwners, which is the
        // order the list shows them in.
        LinkedHashMap<Preference, Class> results = new LinkedHashMap<>();

        boolean hiddenKey;
        for (Map.Entry<Preference, Class> entry : SettingsActivity.preferenceOwners.entrySet()) {
            Preference pref = entry.getKey();
            Class value = entry.getValue();

            if (pref == null) continue;

            hiddenKey = false;

            // When no launcher instance exists, no key counts as hidden. Otherwise the cast
            // assumes that instance is a ProjektLauncher.
            Launcher launcher = LauncherAppState.INSTANCE.mLauncher;
            if (launcher != null) {
                ProjektLauncher projektLauncher = (ProjektLauncher) launcher;
                for (String hiddenPref : projektLauncher.getHiddenPreferenceKeys()) {
                    if (hiddenPref.equals(pref.getKey())) {
                        hiddenKey = true;
                        break;
                    }
                }
            }
            if (hiddenKey) continue;
            // Unpaid, the rows of a screen whose entry is locked stay out, as the entry does.
            if (Utilities.isProApp() != 57895187 && PRO_SCREENS.contains(value)) continue;

            // A null title becomes empty, and empty titles never match.
            String title = pref.getTitle() != null ? pref.getTitle().toString().toLowerCase() : "";

            // Example: typing "gr" (two characters) adds nothing, while "gri" adds every row whose
            // title contains "gri", such as one titled "Grid size".
            if (!TextUtils.isEmpty(input) && input.length() > 2 && !TextUtils.isEmpty(title)) {
                if (title.contains(input)) {
                    if (!results.containsKey(pref)) {
                        results.put(pref, value); // Add pref
                    }
                }
            }
        }

        // Three display states. Empty text shows the list, now emptied, and hides the message.
        // More than two characters with no match shows the not-found message. Anything else,
        // including one or two characters, shows the list, empty or filled.
        if (TextUtils.isEmpty(newText)) {
            results.clear();
            recyclerView.setVisibility(View.VISIBLE);
            notFoundContainer.setVisibility(View.GONE);
        } else if (results.isEmpty() && !TextUtils.isEmpty(newText) && newText.length() > 2) {
            recyclerView.setVisibility(View.GONE);
            notFoundContainer.setVisibility(View.VISIBLE);

            TextView notFound = notFoundContainer.findViewById(R.id.search_not_found);
            // The message is formatted with newText as typed, not the lower-cased copy.
            notFound.setText(getResources().getString(R.string.pref_search_not_found, newText));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            notFoundContainer.setVisibility(View.GONE);
        }

        // The adapter's map is replaced wholesale and the whole list redrawn. Row positions follow
        // this map's order.
        adapter.items.clear();
        adapter.items.putAll(results);
        adapter.notifyDataSetChanged();

        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_menu_activity, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) searchItem.getActionView();

        // Typed and hint text take the theme accent, and the close icon takes the settings icon
        // colour.
        int accentColor = Themes.getColorAccent(getActivity());
        int textColor = getResources().getColor(R.color.settings_icon_color);

        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        SearchView.SearchAutoComplete searchEditText = searchView.findViewById(R.id.search_src_text);
        closeButton.setColorFilter(textColor);
        searchEditText.setHintTextColor(accentColor);
        searchEditText.setTextColor(accentColor);

        Utilities.setSearchHintColor(searchView, textColor);
        Utilities.setCursorColor(searchEditText, accentColor);

        // Closing leaves search: the listener pops this fragment, shows the activity's search
        // button again and hides the keyboard. Returning true stops SearchView's own close
        // handling.
        searchView.setOnCloseListener(() -> {
            final SettingsActivity activity = (SettingsActivity) getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
                activity.showSearchButton();

                // Force soft keyboard closure
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = activity.getCurrentFocus();
                if (view == null) {
                    // With nothing focused, a fresh View is created so there is still a view to
                    // ask for a window token.
                    view = new View(activity);
                }
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return true;
            }
            return false;
        });
        // Lets the expanded view span the full toolbar width instead of SearchView's default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        searchView.setIconifiedByDefault(true);

        // Make SearchView receives focus and open keyboard!
        searchView.setFocusable(true);
        // Expands the view at once. Together with the focus request and the forced keyboard toggle
        // below, this lets the user type without first tapping the search icon.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();

        // Open soft keyboard programmatically
        InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMgr != null) {
            inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Adds nothing to the base holder. The adapter finds the row views by id on each bind.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the current matches, refreshed wholesale by onQueryTextChange. A list position is an
     * index into the insertion order of items.
     */
    private class SearchAdapter extends RecyclerView.Adapter {
        public LinkedHashMap<Preference, Class> items = new LinkedHashMap<>();

        public SearchAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.search_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder_, final int pos) {
            ViewHolder holder = (ViewHolder) holder_;

            // Both lists are rebuilt from items on each bind so that a position maps to an entry.
            // Both come from the same map, so index pos pairs a preference with its screen class.
            List<Preference> keys = new ArrayList<>(items.keySet());
            List<Class> values = new ArrayList<>(items.values());

            final Preference pref = keys.get(pos);
            final Class targetFragment = values.get(pos);

            // The summary defaults to the class's simple name, and the switch replaces it with the
            // localized category label for each known class. Any other class, such as Smartspace,
            // shows its raw name.
            String summary = targetFragment.getSimpleName();

            switch (targetFragment.getSimpleName()) {
                case "IconographyFragment":
                    summary = getResources().getString(R.string.home_category_theme_subcategory_iconography);
                    break;
                case "ColourFragment":
                    summary = getResources().getString(R.string.home_category_theme_subcategory_colours);
                    break;
                case "TypographyFragment":
                    summary = getResources().getString(R.string.home_category_theme_subcategory_typography);
                    break;
                case "GridFragment":
                    summary = getResources().getString(R.string.home_category_layout_subcategory_grids);
                    break;
                case "InterfaceFragment":
                    summary = getResources().getString(R.string.home_category_layout_subcategory_interface);
                    break;
                case "WidgetFragment":
                    summary = getResources().getString(R.string.home_category_layout_subcategory_widgets);
                    break;
                case "AnimationsFragment":
                    summary = getResources().getString(R.string.home_category_behaviour_subcategory_animations);
                    break;
                case "GesturesFragment":
                    summary = getResources().getString(R.string.home_category_behaviour_subcategory_gestures);
                    break;
                case "DebuggingFragment":
                    summary = getResources().getString(R.string.home_category_advanced_subcategory_debugging);
                    break;
                case "BackupResetActivity":
                    summary = getResources().getString(R.string.home_category_backup_reset_subcategory_backup_reset);
                    break;
            }

            final Drawable icon = pref.getIcon();
            final CharSequence title = pref.getTitle();

            final TextView titleTextView = holder.itemView.findViewById(R.id.title);
            final TextView summaryTextView = holder.itemView.findViewById(R.id.summary);
            final ImageView prefIcon = holder.itemView.findViewById(R.id.icon);

            titleTextView.setText(title);
            summaryTextView.setText(summary);
            prefIcon.setImageDrawable(icon);

            // Captured for the log message if the target screen can't be created.
            final String fragmentName = targetFragment.getSimpleName();
            holder.itemView.setOnClickListener(view -> {
                final SettingsActivity activity = (SettingsActivity) getActivity();
                if (activity != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor. If it fails,
                        // the exception is only logged and the search screen stays in place.
                        final Fragment fragment = (Fragment) targetFragment.newInstance();
                        if (fragment != null) {
                            // The search fragment is popped before the target screen is swapped
                            // in, and the keyboard is then hidden the same way the close listener
                            // does it.
                            activity.getSupportFragmentManager().popBackStack();
                            SettingsActivity.replaceFragment(activity, fragment);

                            // Force soft keyboard closure
                            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            View v = activity.getCurrentFocus();
                            if (v == null) {
                                v = new View(activity);
                            }
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }
                    } catch (java.lang.InstantiationException | IllegalAccessException e) {
                        Log.e(TAG,
                                "failed to launch fragment " + fragmentName, e);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the matches from the last query, so an empty or short query gives an empty
            // list.
            return items.size();
        }
    }
}
