/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.allapps.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

/** Runs the search algorithm on what is typed into the drawer's search box. */
public class AllAppsSearchBarController implements TextWatcher {

    /** Gets the results of the search. */
    public interface Callbacks {
        void onSearchResult(String query, ArrayList<ComponentKey> apps);

        void clearSearchResult();
    }

    private SearchAlgorithm mSearchAlgorithm;
    private Callbacks mCallbacks;

    public void initialize(SearchAlgorithm searchAlgorithm, EditText input, Callbacks callbacks) {
        mSearchAlgorithm = searchAlgorithm;
        mCallbacks = callbacks;
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /** An empty box shows all apps again; any other text is searched for. */
    @Override
    public void afterTextChanged(Editable s) {
        // The text is trimmed here, so spaces alone clear the results, whereas Launcher3's
        // controller searches the text exactly as typed.
        String query = s.toString().trim();
        if (query.isEmpty()) {
            mSearchAlgorithm.cancel(true);
            mCallbacks.clearSearchResult();
        } else {
            mSearchAlgorithm.cancel(false);
            mSearchAlgorithm.doSearch(query, mCallbacks);
        }
    }
}
