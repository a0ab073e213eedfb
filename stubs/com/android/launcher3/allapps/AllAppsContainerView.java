/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.launcher3.AppInfo;
import com.android.launcher3.CellLayout;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;

import projekt.launcher.utils.SearchThread;

/**
 * The drawer: a search box over the apps' icons. It shows every app, or, while text is typed,
 * the apps this app's search (SearchThread) finds.
 */
public class AllAppsContainerView extends LinearLayout implements AllAppsSearchBarController.Callbacks {
    public final EditText mSearchInput;
    /** The apps' icons, each tagged with its AppInfo, on the drawer's grid; the launcher binds them. */
    public final CellLayout mAppsList;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSearchInput = new EditText(context);
        mSearchInput.setSingleLine();
        addView(mSearchInput);
        mAppsList = new CellLayout(context, null);
        addView(mAppsList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        new AllAppsSearchBarController().initialize(new SearchThread(context), mSearchInput, this);
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        for (int i = 0; i < mAppsList.getChildCount(); i++) {
            View icon = mAppsList.getChildAt(i);
            AppInfo app = (AppInfo) icon.getTag();
            boolean found = apps.contains(new ComponentKey(app.componentName, app.user));
            icon.setVisibility(found ? VISIBLE : GONE);
        }
    }

    @Override
    public void clearSearchResult() {
        for (int i = 0; i < mAppsList.getChildCount(); i++) {
            mAppsList.getChildAt(i).setVisibility(VISIBLE);
        }
    }
}
