/*
 * Shows a live launcher widget preview above a settings preference list and rebuilds it when
 * settings change. onCreate reads the subclass key from the bundle to choose between the hotseat
 * search bar and the workspace smartspace. onCreateView inserts the preview container above the
 * list. onResume and the preference listener call rebuildPreview, which inflates a fresh widget
 * into previewContainer each time. The action bar elevation is saved in onCreateView and written
 * back on pause and destroy, so the stored value is only meaningful once onCreateView has run.
 */
package projekt.launcher.fragments.layout.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.launcher3.LauncherAppState;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.fragments.theming.iconography.BaseIconographyFragment;
import projekt.launcher.utils.WallpaperUtils;
import projekt.launcher.views.qsb.HotseatQsbWidget;
import projekt.launcher.views.smartspace.SmartspaceView;

public class BaseWidgetPreviewFragment extends BasePreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set in onCreate from App.getPrefs(); subclasses register this listener on the same
     * preferences, and onDestroy unregisters it through this field.
     */
    public SharedPreferences prefs;
    /**
     * Only "class_qsb" selects the hotseat path; null or any other value gives the smartspace
     * path.
     */
    public String extendingClass;
    public LinearLayout previewContainer;
    /**
     * Captured in onCreate and used as the base context when inflating the hotseat search bar.
     */
    public Context context;
    public SmartspaceView smartspaceView;
    public HotseatQsbWidget qsbWidget;
    /**
     * Pixel height last given to the preview parent; only updated when rebuildPreview resizes it.
     */
    public int previewHeight;
    /**
     * Stays 0 when there is no action bar, so the preview then gets no elevation.
     */
    public float elevation;
    public boolean isHotseat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bar's elevation is saved and set to zero, and the preview gets the saved elevation,
        // so the shadow moves below the preview. The saved value is put back on the bar in
        // onPause() and onDestroy(). The host must be a SettingsActivity or the cast fails.
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            elevation = actionBar.getElevation();
            actionBar.setElevation(0f);
        }
        ViewGroup rootView = (ViewGroup) super.onCreateView(inflater, container,
                savedInstanceState);

        View previewContainerView = inflater.inflate(
                R.layout.widget_preview_container, null, false);
        TextView previewText = previewContainerView
                .findViewById(R.id.widget_preview_text);
        previewContainer = previewContainerView
                .findViewById(R.id.widget_preview_container);
        previewText.setTextColor(BaseIconographyFragment.getWorkspaceTextColor());
        previewContainerView.setElevation(elevation);

        // Index 0 puts the preview above the preference list; if there is no root the container is
        // simply not attached, but previewContainer is still set, so rebuilds still work.
        if (rootView != null) rootView.addView(previewContainerView, 0);

        return rootView;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // Both subclasses always pass a non-null bundle with this key; a null state would throw
        // here.
        if (state.containsKey("bundle_extending_class"))
            extendingClass = state.getString("bundle_extending_class");

        prefs = App.getPrefs();
        context = getContext();
        // The literal comes first, so a null extendingClass yields false rather than an exception.
        isHotseat = "class_qsb".equals(extendingClass);
    }

    @Override
    public void onPause() {
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevation);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume does the full rebuild, resizing the parent and reloading the wallpaper.
        rebuildPreview(true, true);
    }

    /**
     * Always inflates a new preview view. The preview parent is resized only when reloadImageView
     * is set and getView() is non-null. The wallpaper reloads only when both flags are set.
     */
    public final void rebuildPreview(boolean reloadWallpaper,
                                     boolean reloadImageView) {
        // Cleared first so each rebuild leaves exactly one widget in the container.
        previewContainer.removeAllViews();

        Context ctx = !isHotseat ? LauncherAppState.INSTANCE.mLauncher : context;
        int previewLayout = !isHotseat ? R.layout.search_container_workspace
                : R.layout.search_container_hotseat;

        // The hotseat search bar is always previewed in portrait
        if (isHotseat) {
            // A copy is changed, not the fragment's own configuration.
            Configuration config = new Configuration(getResources().getConfiguration());
            config.orientation = Configuration.ORIENTATION_PORTRAIT;
            ctx = ctx.createConfigurationContext(config);
        }

        View previewView = View.inflate(ctx, previewLayout, null);
        previewView.setClickable(false);

        // Stays 1 for the hotseat; the smartspace may need 2 when it shows two lines.
        int lineCount = 1;
        if (isHotseat) {
            qsbWidget = (HotseatQsbWidget) previewView;
            qsbWidget.refresh();
        } else {
            smartspaceView = (SmartspaceView) previewView;
            smartspaceView.resume();
            lineCount = smartspaceView.isTwoLines() ? 2 : 1;
        }

        ViewGroup.MarginLayoutParams previewParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                R.dimen.qsb_widget_height) * lineCount);
        previewView.setLayoutParams(previewParams);

        if (reloadImageView && getView() != null) {
            Resources res = getResources();
            View previewParent = getView().findViewById(R.id.widget_preview_container_root);
            // Example: widget height h with two lines, padding p and margin m gives a parent
            // height of 2h + p + m.
            int height = res.getDimensionPixelSize(R.dimen.qsb_widget_height) * lineCount;
            height += res.getDimensionPixelSize(R.dimen.dynamic_grid_hotseat_bottom_padding);
            previewHeight = height + res.getDimensionPixelSize(R.dimen.widget_preview_bottom_margin);
            LinearLayout.LayoutParams imagePreviewLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, previewHeight);
            previewParent.setLayoutParams(imagePreviewLp);

            // The wallpaper is only reloaded together with a resize, because the loader needs the
            // new previewHeight.
            if (reloadWallpaper) {
                new WallpaperUtils.LoadwallpaperAsyncTask(previewParent,
                        previewParent.findViewById(R.id.progress_bar), previewHeight)
                        .execute();
            }
        }

        previewContainer.addView(previewView);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Event keys can change the line count, so they also resize the preview. Display-only keys
        // just rebuild the widget. Other keys are ignored.
        // Android 11 and later report clear() with a null key, which names no key of this screen.
        if (key == null) {
            return;
        }
        switch (key) {
            case "pref_smartspace_show_events":
            case "pref_calendar_events":
            case "pref_calendar_events_values":
                rebuildPreview(false, true);
                break;
            case "pref_weather_provider":
            case "pref_temperature_unit":
            case "pref_smartspace_show_date":
            case "pref_smartspace_show_time":
            case "pref_smartspace_text_shadow":
            case "pref_smartspace_font":
            case "pref_weather_owm_location":
            case "pref_show_search_bar_mic":
            case "pref_show_search_bar_colored_g":
                rebuildPreview(false, false);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Subclasses register in onCreatePreferences; this removes the registration so no rebuild
        // runs after destruction.
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        ActionBar actionBar = ((SettingsActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(elevation);
        }
        super.onDestroy();
    }
}
