/*
 * Builds the grid settings screen, with seekbars for the dock icon count, the dock pages, and the
 * columns and rows of the desktop and the app drawer. Each seekbar starts from its stored value.
 * The fallback is the device profile's original count, or 1 for dock pages. Three
 * GridPreviewPreference views show the chosen sizes. onCreatePreferences draws them from the
 * stored values, and the change listeners redraw them while a seekbar moves. The listeners are
 * instance fields built when the fragment is constructed, so they exist before onCreatePreferences
 * attaches them. They do depend on the preview fields that onCreatePreferences fills in.
 */
package projekt.launcher.fragments.layout;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;

import com.android.launcher3.LauncherAppState;

import projekt.launcher.App;
import projekt.launcher.R;
import projekt.launcher.fragments.base.BasePreferenceFragmentCompat;
import projekt.launcher.views.GridPreviewPreference;
import projekt.launcher.views.SeekbarPreference;

public class GridFragment extends BasePreferenceFragmentCompat {

    /**
     * Setup and all three listeners read from this one preferences object, so the initial draw and
     * later redraws see the same stored values.
     */
    public final SharedPreferences preferences = App.getPreferences();

    /**
     * These are kept as fields rather than locals because the listeners need the same fallbacks
     * when they read a dimension that has never been stored.
     */
    public int originalColumns, originalRows;

    /**
     * These are null until onCreatePreferences finds them, and the listeners dereference them
     * without a check.
     */
    public GridPreviewPreference desktopPreview, drawerPreview, dockPreview;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.grid_preferences);

        // The original counts from the shared device profile are the fallback for every grid key
        // that has no stored value yet.
        LauncherAppState app = LauncherAppState.INSTANCE;
        originalColumns = app.mInvariantDeviceProfile.numColumnsOriginal;
        originalRows = app.mInvariantDeviceProfile.numRowsOriginal;
        int originalDockSize = app.mInvariantDeviceProfile.numHotseatIconsOriginal;

        desktopPreview = (GridPreviewPreference) findPreference("pref_grid_preview_desktop");
        drawerPreview = (GridPreviewPreference) findPreference("pref_grid_preview_drawer");
        dockPreview = (GridPreviewPreference) findPreference("pref_grid_preview_dock");

        SeekbarPreference dockArrangement = (SeekbarPreference) findPreference("pref_hotseat_columns");
        dockArrangement.setOnPreferenceChangeListener(hotseatColumnsListener);
        // With nothing stored and an original hotseat count of 5, the seekbar starts at 5 and the
        // dock preview shows 1 row of 5.
        int perPageDockSize = preferences.getInt("pref_hotseat_columns", originalDockSize);
        dockArrangement.setValue(perPageDockSize);
        dockPreview.setGridSize(1, perPageDockSize);

        SeekbarPreference dockPages = (SeekbarPreference) findPreference("pref_hotseat_pages");
        // Dock pages only get their stored value or 1; no listener or preview is attached, so
        // moving this seekbar redraws nothing.
        int numPages = preferences.getInt("pref_hotseat_pages", 1);
        dockPages.setValue(numPages);

        SeekbarPreference columns = (SeekbarPreference) findPreference("pref_desktop_columns");
        SeekbarPreference rows = (SeekbarPreference) findPreference("pref_desktop_rows");
        columns.setOnPreferenceChangeListener(desktopGridListener);
        rows.setOnPreferenceChangeListener(desktopGridListener);
        int perPageColumns = preferences.getInt("pref_desktop_columns", originalColumns);
        int perPageRows = preferences.getInt("pref_desktop_rows", originalRows);
        columns.setValue(perPageColumns);
        rows.setValue(perPageRows);
        // setGridSize takes rows first and then columns, here and in every listener.
        desktopPreview.setGridSize(perPageRows, perPageColumns);

        SeekbarPreference drawerColumns = (SeekbarPreference) findPreference("pref_drawer_columns");
        SeekbarPreference drawerRows = (SeekbarPreference) findPreference("pref_drawer_rows");
        drawerColumns.setOnPreferenceChangeListener(drawerGridListener);
        drawerRows.setOnPreferenceChangeListener(drawerGridListener);
        int drawerPerPageColumns = preferences.getInt("pref_drawer_columns", originalColumns);
        int drawerPerPageRows = preferences.getInt("pref_drawer_rows", originalRows);
        drawerColumns.setValue(drawerPerPageColumns);
        drawerRows.setValue(drawerPerPageRows);
        drawerPreview.setGridSize(drawerPerPageRows, drawerPerPageColumns);
    }

    /**
     * The dock preview always stays one row high, and only its column count follows the seekbar.
     */
    public Preference.OnPreferenceChangeListener hotseatColumnsListener = (preference, newValue) -> {
        int columns = (int) newValue;
        dockPreview.setGridSize(1, columns);
        return true;
    };

    public Preference.OnPreferenceChangeListener drawerGridListener = (preference, newValue) -> {
        // A change listener runs before the new value is stored, so the changed dimension comes
        // from newValue while the other is read back from preferences. E.g. stored 5 rows by 5
        // columns, columns moved to 6: preview becomes 5 by 6.
        int drawerPerPageColumns = preferences.getInt("pref_drawer_columns", originalColumns);
        int drawerPerPageRows = preferences.getInt("pref_drawer_rows", originalRows);

        switch (preference.getKey()) {
            case "pref_drawer_columns":
                drawerPreview.setGridSize(drawerPerPageRows, (int) newValue);
                break;
            case "pref_drawer_rows":
                drawerPreview.setGridSize((int) newValue, drawerPerPageColumns);
                break;
        }

        return true;
    };

    /**
     * This works like drawerGridListener, but for the desktop keys. For example, with 4 rows and 5
     * columns stored, moving rows to 6 draws 6 by 5 from newValue and the stored column count. A
     * key outside the two cases leaves the preview alone, and the listener still returns true so
     * the value is saved.
     */
    public Preference.OnPreferenceChangeListener desktopGridListener = (preference, newValue) -> {
        int perPageColumns = preferences.getInt("pref_desktop_columns", originalColumns);
        int perPageRows = preferences.getInt("pref_desktop_rows", originalRows);

        switch (preference.getKey()) {
            case "pref_desktop_columns":
                desktopPreview.setGridSize(perPageRows, (int) newValue);
                break;
            case "pref_desktop_rows":
                desktopPreview.setGridSize((int) newValue, perPageColumns);
                break;
        }

        return true;
    };
}
