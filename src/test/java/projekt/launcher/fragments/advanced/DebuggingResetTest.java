/*
 * Drives the launcher's debugging settings screen the way a user would, using Robolectric. Setup
 * starts a launcher, opens settings over it and clicks into the debugging tab. It then seeds one
 * stored setting, one row in app_icons.db and one favorites row. Each test clicks one preference
 * and checks which of these seeded values survive, and whether LauncherAppState.INSTANCE was
 * replaced.
 */
package projekt.launcher.fragments.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.HomeFragment;

/** The debugging screen's restart and resets, clicked from the settings of a running launcher. */
@RunWith(RobolectricTestRunner.class)
public class DebuggingResetTest {
    private ProjektLauncher launcher;
    private LauncherAppState before;
    private DebuggingFragment debugging;

    @Before
    public void openDebugging() {
        // INSTANCE is static, so a value left by an earlier test would otherwise be reused.
        // Clearing it makes the launcher build its own state, and `before` then belongs to this
        // test.
        LauncherAppState.INSTANCE = null;
        // This static collection is emptied so that entries from an earlier test's settings
        // screens do not remain.
        SettingsActivity.preferenceOwners.clear();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        // Captured right after the launcher starts, so assertRestarted can tell a restart by
        // identity.
        before = LauncherAppState.INSTANCE;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(launcher, SettingsActivity.class)).setup().get();
        // Idling lets the fragment committed during setup attach before getVisibleFragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ((HomeFragment) settings.getVisibleFragment()).findPreference("tab_debugging").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        debugging = (DebuggingFragment) settings.getVisibleFragment();
        // A setting that the configuration reset must remove; the reset tests expect only
        // pref_first_start afterwards.
        App.getPrefs().edit().putInt("pref_desktop_columns", 6).commit();
        // One custom app title and one home screen item, written as the launcher writes them.
        ContentValues icon = new ContentValues();
        icon.put("componentName", "org.example.clock/.Main");
        icon.put("profileId", 0);
        icon.put("label", "My clock");
        rows("app_icons.db").insert("icons", null, icon);
        ContentValues item = new ContentValues();
        item.put("title", "Clock");
        // The row is written through the provider captured in `before`, so it lands in
        // launcher.db, which count later reads by file.
        before.mLauncherProvider.getWritableDatabase().insert("favorites", null, item);
    }

    /**
     * Each call opens a new read-write connection to the app's database file, found by the app's
     * own database path.
     */
    private SQLiteDatabase rows(String name) {
        return SQLiteDatabase.openDatabase(launcher.getDatabasePath(name).getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * The row count comes from queryNumEntries, and try-with-resources closes the connection
     * afterwards.
     */
    private long count(String name, String table) {
        try (SQLiteDatabase db = rows(name)) {
            return DatabaseUtils.queryNumEntries(db, table);
        }
    }

    /**
     * Idling runs the work the click posted to the main looper, such as a restart, before any
     * assertion reads the result.
     */
    private void click(String key) {
        debugging.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running launcher is in the new state a restart gives. */
    private void assertRestarted() {
        // assertNotSame compares identity, so the restart must have built a new LauncherAppState
        // with its mLauncher set.
        assertNotSame(before, LauncherAppState.INSTANCE);
        assertNotNull(LauncherAppState.INSTANCE.mLauncher);
    }

    @Test
    public void restartGivesTheLauncherANewState() {
        click("restart_launcher");
        assertRestarted();
    }

    @Test
    public void resetConfigurationClearsSettingsAndIconsButKeepsTheIntroDone() {
        // Stored as true first, so the check below proves the reset writes false rather than
        // keeping an old value.
        App.getPrefs().edit().putBoolean("pref_first_start", true).commit();
        click("reset_configuration");
        assertRestarted();
        assertEquals(Collections.singletonMap("pref_first_start", false), App.getPrefs().getAll());
        assertEquals(0, count("app_icons.db", "icons"));
    }

    @Test
    public void resetConfigurationWithoutALauncherStateClearsOnlyTheSettings() {
        // With no launcher state, the reset still clears settings but leaves the icon row, and no
        // restart is expected.
        LauncherAppState.INSTANCE = null;
        click("reset_configuration");
        assertEquals(Collections.singletonMap("pref_first_start", false), App.getPrefs().getAll());
        assertEquals(1, count("app_icons.db", "icons"));
    }

    @Test
    public void resetIconCacheDropsCustomIconsOnly() {
        click("reset_icon_cache");
        assertRestarted();
        assertEquals(0, count("app_icons.db", "icons"));
        assertEquals(1, count("launcher.db", "favorites"));
    }

    @Test
    public void resetHomescreenEmptiesTheHomeScreenOnly() {
        // The favorites table is emptied while the custom title row in app_icons.db is kept.
        click("reset_homescreen");
        assertRestarted();
        assertEquals(0, count("launcher.db", "favorites"));
        assertEquals(1, count("app_icons.db", "icons"));
    }
}
