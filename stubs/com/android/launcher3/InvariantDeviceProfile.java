/*
 * Stand-in for the launcher framework (com.android.launcher3), which no registry serves: only the
 * members this app calls, doing what its callers need.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.SharedPreferences;

/** The device's grid, before the user's changes, and the grid the user chose in the settings. */
public class InvariantDeviceProfile {
    /**
     * Every device gets the same 5-by-5 grid and 5-icon dock in this stub; Launcher3 picks these
     * from its display profiles by screen size.
     */
    public int numRowsOriginal = 5;
    public int numColumnsOriginal = 5;
    public int numHotseatIconsOriginal = 5;
    /** The home screen's, the drawer's and the dock's grid, as last read from the settings. */
    public int numRows, numColumns, numAllAppsRows, numAllAppsColumns, numHotseatIcons;

    public DeviceProfile getDeviceProfile(Context context) {
        return new DeviceProfile(context);
    }

    /**
     * Reads the grid settings with the defaults their screen shows: the device's own grid where
     * nothing is stored (the drawer's too).
     */
    public void loadGrid(Context context) {
        SharedPreferences prefs = Utilities.getPrefs(context);
        numRows = prefs.getInt("pref_desktop_rows", numRowsOriginal);
        numColumns = prefs.getInt("pref_desktop_columns", numColumnsOriginal);
        numAllAppsRows = prefs.getInt("pref_drawer_rows", numRowsOriginal);
        numAllAppsColumns = prefs.getInt("pref_drawer_columns", numColumnsOriginal);
        numHotseatIcons = prefs.getInt("pref_hotseat_columns", numHotseatIconsOriginal);
    }
}
