/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AppInfo;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.utils.SearchThread;

/**
 * The drawer: a search box over the apps. It lists every app, or, while text is typed, the apps
 * this app's search (SearchThread) finds.
 */
public class AllAppsContainerView extends LinearLayout implements AllAppsSearchBarController.Callbacks {
    public final EditText mSearchInput;
    public final TextView mApps;

    public AllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSearchInput = new EditText(context);
        mSearchInput.setSingleLine();
        addView(mSearchInput);
        mApps = new TextView(context);
        addView(mApps);
        new AllAppsSearchBarController().initialize(new SearchThread(context), mSearchInput, this);
        clearSearchResult();
    }

    @Override
    public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
        List<CharSequence> labels = new ArrayList<>();
        for (ComponentKey key : apps) {
            for (AppInfo app : appList()) {
                if (app.componentName.equals(key.componentName) && app.user.equals(key.user)) {
                    labels.add(app.title);
                }
            }
        }
        mApps.setText(String.join("\n", labels));
    }

    @Override
    public void clearSearchResult() {
        List<CharSequence> labels = new ArrayList<>();
        for (AppInfo app : appList()) {
            labels.add(app.title);
        }
        mApps.setText(String.join("\n", labels));
    }

    private List<AppInfo> appList() {
        List<AppInfo> apps = LauncherAppState.getInstance(getContext(), false).mModel.mApps;
        synchronized (apps) {
            return new ArrayList<>(apps);
        }
    }
}
