/*
 * Exercises the settings activity the launcher opens: the screen it starts on, its tabs and back
 * handling, its search, the home screen's entries that start other apps, and its reaction to the
 * reload broadcast. Each test first builds a fresh launcher with the intro marked as seen. It
 * opens settings through helpers that build the activity and drain the main looper, so fragment
 * transactions have committed before anything is checked. Titles, preferences and started intents
 * are read through the action bar's custom view, the HomeFragment found by its class-name tag, and
 * Robolectric's record of started activities.
 */
package projekt.launcher.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.Preference;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.fragments.HomeFragment;
import projekt.launcher.fragments.SearchFragment;
import projekt.launcher.fragments.layout.GridFragment;
import projekt.launcher.fragments.layout.WidgetFragment;
import projekt.launcher.fragments.theming.ColourFragment;

import java.lang.reflect.Field;

/** The settings shell: opening, navigating, searching, and the home screen's own entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsShellTest {
    /**
     * The launcher built before each test; settings intents use it as their context.
     */
    private ProjektLauncher launcher;

    @Before
    public void startLauncher() {
        // Resets the static app state so each test's launcher is registered afresh.
        LauncherAppState.INSTANCE = null;
        // preferenceOwners is static, so entries collected by earlier tests are dropped first.
        SettingsActivity.preferenceOwners.clear();
        // With the flag false the launcher does not start the intro during setup.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
    }

    private ActivityController<SettingsActivity> openSettings(Intent intent) {
        // Setup runs create, start and resume; the extra idle lets posted fragment commits finish
        // before the visible fragment is read.
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private SettingsActivity openSettings() {
        return openSettings(new Intent(launcher, SettingsActivity.class)).get();
    }

    /**
     * The title lives in the action bar's custom view, so it is read from there rather than from
     * the standard action bar title.
     */
    private static String title(SettingsActivity settings) {
        return ((TextView) settings.getSupportActionBar().getCustomView().findViewById(R.id.title))
                .getText().toString();
    }

    /**
     * HomeFragment is added under its class name as tag, and its preferences are looked up by key.
     */
    private static Preference pref(SettingsActivity settings, String key) {
        HomeFragment home = (HomeFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(HomeFragment.class.getName());
        return home.findPreference(key);
    }

    /**
     * Removes and returns the next recorded started intent, so each call consumes one.
     */
    private static Intent nextStarted(SettingsActivity settings) {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void opensOnHomeOrOnTheScreenAnExtraChooses() {
        SettingsActivity settings = openSettings();
        assertTrue(settings.getVisibleFragment() instanceof HomeFragment);
        assertEquals("Settings", title(settings));

        // The boolean extras launch_widgets_fragment and launch_colour_fragment choose the first
        // screen in place of home.
        Intent widgets = new Intent(launcher, SettingsActivity.class).putExtra("launch_widgets_fragment", true);
        assertTrue(openSettings(widgets).get().getVisibleFragment() instanceof WidgetFragment);
        Intent colours = new Intent(launcher, SettingsActivity.class).putExtra("launch_colour_fragment", true);
        assertTrue(openSettings(colours).get().getVisibleFragment() instanceof ColourFragment);
    }

    @Test
    public void withoutARunningLauncherStartsTheLauncherAndCloses() {
        // Dropping the launcher reference leaves settings without a running launcher; create alone
        // is enough for it to finish and start ProjektLauncher.
        LauncherAppState.INSTANCE.mLauncher = null;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).create().get();
        assertTrue(settings.isFinishing());
        assertEquals(ProjektLauncher.class.getName(), nextStarted(settings).getComponent().getClassName());
    }

    @Test
    public void eachTabOpensItsScreenAndBackRestoresHomeThenGoesHome() {
        SettingsActivity settings = openSettings();
        // Each row holds the preference key on home, the simple class name of the screen it opens,
        // and the title that screen shows.
        String[][] tabs = {
                {"tab_colours", "ColourFragment", "Colours"},
                {"tab_iconography", "IconographyFragment", "Iconography"},
                {"tab_grid", "GridFragment", "Grids"},
                {"tab_pages", "InterfaceFragment", "Interface"},
                {"tab_widgets", "WidgetFragment", "Widgets"},
                {"tab_animations", "AnimationsFragment", "Animations"},
                {"tab_debugging", "DebuggingFragment", "Debugging"}};
        for (String[] tab : tabs) {
            pref(settings, tab[0]).performClick();
            // The click commits a fragment transaction that runs only once the main looper idles.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab[1], settings.getVisibleFragment().getClass().getSimpleName());
            assertEquals(tab[2], title(settings));

            // Back from a tab must pop to home and restore the Settings title.
            settings.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(settings.getVisibleFragment() instanceof HomeFragment);
            assertEquals("Settings", title(settings));
        }

        // Back while on home leaves settings by starting a home-category intent.
        settings.onBackPressed();
        assertTrue(nextStarted(settings).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void searchListsMatchesFromThreeLettersAndOpensTheirScreen() {
        SettingsActivity settings = openSettings();
        // The search button sits in the action bar's custom view next to the title.
        settings.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) settings.getVisibleFragment();
        RecyclerView results = search.getView().findViewById(R.id.recycler_view);
        View notFound = search.getView().findViewById(R.id.search_not_found_container);

        // A two-letter query lists nothing: results start at three characters.
        search.onQueryTextChange("co");
        assertEquals(0, results.getAdapter().getItemCount());

        // A query with no match shows the not-found container.
        search.onQueryTextChange("zzzq");
        assertEquals(View.VISIBLE, notFound.getVisibility());

        search.onQueryTextChange("colu");
        assertTrue(results.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, notFound.getVisibility());
        // A RecyclerView creates no row views until measured and laid out, so the results are laid
        // out in a 1000 by 2000 box before the first row is clicked.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 2000);
        results.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first row for colu leads to the grid screen.
        assertTrue(settings.getVisibleFragment() instanceof GridFragment);
    }

    @Test
    public void searchFindsTheSameRowsAfterTheSettingsRecreate() {
        ActivityController<SettingsActivity> controller = openSettings(new Intent(launcher, SettingsActivity.class));
        int rows = found(controller.get(), "dock");
        assertTrue(rows > 0);

        // The theme change goes through the colour preference's change listener, the same call a
        // user's pick makes.
        pref(controller.get(), "tab_colours").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ColourFragment) controller.get().getVisibleFragment()).findPreference("pref_launcher_theme")
                .callChangeListener("black_theme");
        shadowOf(Looper.getMainLooper()).idle();
        // After the change the search must find exactly as many dock rows as before it.
        assertEquals(rows, found(controller.get(), "dock"));
    }

    /** Opens the search and counts the rows the query finds. */
    private static int found(SettingsActivity settings, String query) {
        settings.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) settings.getVisibleFragment();
        search.onQueryTextChange(query);
        // recyclerView is read as a field of the fragment rather than found in its view.
        return search.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void setDefaultAsksForTheHomeAppThroughTheDummyLauncher() {
        SettingsActivity settings = openSettings();
        HomeFragment home = (HomeFragment) settings.getVisibleFragment();
        // The entry's click listener is called directly; the intent it starts must be a MAIN,
        // home-category intent.
        home.setDefaultPref.getOnPreferenceClickListener().onPreferenceClick(home.setDefaultPref);

        Intent chooser = nextStarted(settings);
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.ACTION_MAIN, chooser.getAction());
    }

    @Test
    public void rateSupportAndAboutEntries() {
        SettingsActivity settings = openSettings();
        pref(settings, "rate_app").performClick();
        // Rate opens a market: URI for the app's package.
        assertEquals(Uri.parse("market://details?id=projekt.launcher"), nextStarted(settings).getData());

        pref(settings, "contact_support").performClick();
        assertEquals(Uri.parse(settings.getString(R.string.contact_support_url)), nextStarted(settings).getData());

        pref(settings, "about_launcher").performClick();
        // About starts nothing; it shows the sideloaded string as a toast.
        assertEquals(settings.getString(R.string.sideloaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleTapOpensTheAppDetails() {
        SettingsActivity settings = openSettings();
        settings.getSupportActionBar().getCustomView().findViewById(R.id.title).performClick();
        Intent details = nextStarted(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The package: URI names this app for the application-details screen.
        assertEquals(Uri.parse("package:projekt.launcher"), details.getData());
    }

    @Test
    public void reloadBroadcastRecreatesSettingsOnlyWhileResumed() throws Exception {
        // The broadcast manager is one per process: earlier tests' settings were never paused and
        // would take the reload too, so this test starts with a manager of its own.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null mInstance makes the next getInstance create a new manager, so only receivers
        // registered from here on get the reload.
        instance.set(null, null);
        ActivityController<SettingsActivity> controller = openSettings(new Intent(launcher, SettingsActivity.class));
        SettingsActivity first = controller.get();
        Intent reload = new Intent("projekt.launcher.activity.action.RELOAD");

        // While paused the reload must be ignored.
        controller.pause();
        LocalBroadcastManager.getInstance(first).sendBroadcastSync(reload);
        // The controller still holds the same object, so no recreate took place.
        assertSame(first, controller.get());

        // Once resumed, the same broadcast recreates the activity; the idle lets the recreate run,
        // after which the controller holds a new, live activity.
        controller.resume();
        LocalBroadcastManager.getInstance(first).sendBroadcastSync(reload);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, controller.get());
        assertFalse(controller.get().isFinishing());
    }
}
