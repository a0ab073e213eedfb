/*
 * Robolectric tests of the launcher's search-app integration: drawer search results, the search
 * thread's cancel rule, the launch activity, the long-click drag receiver and the feed client's
 * flags. Each test builds a fresh home activity over four installed apps and steps the search
 * handler thread and the main looper by hand, so work posted between them runs only when a test
 * idles it. Drawer tests must switch to ALL_APPS before reading or typing in the apps view.
 */
package projekt.launcher.providers.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.allapps.search.AllAppsSearchBarController;
import com.android.launcher3.compatuioverrides.WallpaperColorInfo;
import com.android.launcher3.util.ComponentKey;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.google.AppLaunchActivity;
import projekt.launcher.providers.google.search.AppSearchProvider;
import projekt.launcher.utils.SearchThread;

/** The launcher measures app labels, which takes real text drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing the singleton makes every test build its own launcher state, icon cache and
        // database instead of reusing the previous test's.
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        // These four labels fix the expected counts below: "cal" matches two of them, "cam" one,
        // and an empty query shows all four.
        Apps.install(app, "Calendar", "Camera", "Calculator", "Fiscal");
    }

    private ProjektLauncher startLauncher() {
        return Robolectric.buildActivity(ProjektLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
    }

    /**
     * The search thread is idled first because it computes results and posts them to the main
     * looper. Idling only the main looper would deliver nothing, and idling in the other order
     * would leave the posted result waiting.
     */
    private static void idleSearch() {
        shadowOf(SearchThread.sHandlerThread.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the URI for an app installed by Apps.install, whose package is "org.example." plus
     * the lower-cased label and whose activity is that package plus ".Main". For example, "Camera"
     * gives org.example.camera/org.example.camera.Main.
     */
    private String appUri(String label) {
        ComponentName component = new ComponentName("org.example." + label.toLowerCase(),
                "org.example." + label.toLowerCase() + ".Main");
        return AppSearchProvider.toUri(component, Process.myUserHandle(), app);
    }

    @Test
    public void typingInTheDrawerListsTheMatchingApps() {
        ProjektLauncher launcher = startLauncher();
        launcher.getStateManager().goToState(LauncherState.ALL_APPS);
        AllAppsContainerView drawer = (AllAppsContainerView) launcher.getAppsView();

        // Setting the text starts the search. Nothing changes in the list until idleSearch runs
        // both loopers.
        drawer.mSearchInput.setText("cal");
        idleSearch();
        // Labels are matched at the start of a word ("Fiscal" is not).
        assertEquals(List.of("Calculator", "Calendar"), shownApps(drawer));

        // An empty query must bring back the full list, not leave the last result showing.
        drawer.mSearchInput.setText("");
        idleSearch();
        assertEquals(4, shownApps(drawer).size());
    }

    /**
     * Collects only visible icons, so rows hidden by the filter do not count. It sorts the titles
     * so the assertions do not depend on the drawer's layout order.
     */
    private static List<String> shownApps(AllAppsContainerView drawer) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < drawer.mAppsList.getChildCount(); i++) {
            View icon = drawer.mAppsList.getChildAt(i);
            if (icon.getVisibility() == View.VISIBLE) {
                labels.add(((com.android.launcher3.AppInfo) icon.getTag()).title.toString());
            }
        }
        labels.sort(null);
        return labels;
    }

    @Test
    public void aCancelledSearchDeliversNothing() {
        startLauncher();
        List<String> delivered = new ArrayList<>();
        // A standalone thread object, separate from the drawer, so the test can cancel it between
        // the search and the delivery.
        SearchThread search = new SearchThread(app);
        AllAppsSearchBarController.Callbacks callbacks = new AllAppsSearchBarController.Callbacks() {
            @Override
            public void onSearchResult(String query, ArrayList<ComponentKey> apps) {
                delivered.add(query + apps.size());
            }

            @Override
            public void clearSearchResult() {
            }
        };
        // The search runs on the handler thread, then cancel(true) comes before the main looper
        // delivers the result. The posted result must therefore see the cancel flag and drop
        // itself.
        search.doSearch("cam", callbacks);
        shadowOf(SearchThread.sHandlerThread.getLooper()).idle();
        search.cancel(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delivered.isEmpty());

        // cancel(false) resets the flag. Without it the second search would be dropped too and the
        // list would stay empty.
        search.cancel(false);
        search.doSearch("cam", callbacks);
        idleSearch();
        // Each entry is the query followed by the result count, so "cam1" means one app (Camera)
        // matched "cam".
        assertEquals(List.of("cam1"), delivered);
    }

    @Test
    public void aResultLaunchesItsAppAndAQueryOpensTheStoreSearch() {
        startLauncher();
        // The appended query parameter must not stop the URI from resolving to its component.
        Activity launch = Robolectric.buildActivity(AppLaunchActivity.class,
                new Intent().setData(Uri.parse(appUri("Camera") + "?predictionRank=2"))).setup().get();
        Intent started = shadowOf(launch).getNextStartedActivity();
        assertEquals("org.example.camera.Main", started.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        launch = Robolectric.buildActivity(AppLaunchActivity.class,
                new Intent().putExtra("query", "weather")).setup().get();
        started = shadowOf(launch).getNextStartedActivity();
        assertEquals("market://search?q=weather", started.getDataString());
        assertTrue(launch.isFinishing());

        // An intent with neither data nor a query starts nothing, but the activity still finishes
        // rather than staying open.
        launch = Robolectric.buildActivity(AppLaunchActivity.class, new Intent()).setup().get();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertTrue(launch.isFinishing());

        // A URI that names no app shows not-found.
        launch = Robolectric.buildActivity(AppLaunchActivity.class,
                new Intent().setData(Uri.parse("content://projekt.launcher.appsearch/x"))).setup().get();
        assertNull(shadowOf(launch).getNextStartedActivity());
        assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(launch.isFinishing());
    }

    /**
     * Sends an ordered broadcast to LongClickReceiver and returns the extras it leaves for the
     * final receiver. The result is null when the receiver sets none. The one-element array lets
     * the anonymous receiver hand its value back out.
     */
    private Bundle longClick(String uri) {
        Bundle[] result = new Bundle[1];
        Intent intent = new Intent().setComponent(new ComponentName(app, LongClickReceiver.class))
                .setData(Uri.parse(uri));
        // Gives the receiver the source bounds a real long-click sends, a 96 by 96 rectangle at
        // the origin.
        intent.setSourceBounds(new Rect(0, 0, 96, 96));
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultExtras(false);
            }
        }, null, 0, null, null);
        // Ordered broadcasts are delivered on the main looper, so the result is not set until this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void aLongClickFromTheSearchAppStartsADragOfTheApp() {
        ProjektLauncher launcher = startLauncher();
        launcher.getStateManager().goToState(LauncherState.ALL_APPS);

        Bundle extras = longClick(appUri("Calendar"));
        ClipData clip = extras.getParcelable("clip_data");
        // Only the MIME type's prefix is fixed; the rest of the type is not checked.
        assertTrue(clip.getDescription().getMimeType(0).startsWith("com.android.launcher3.drag_and_drop/"));
        // Starting the drag also takes the launcher out of the drawer back to the home screen.
        assertEquals(LauncherState.NORMAL, launcher.getStateManager().getState());

        // The drop places the app on the home screen, as its newest item.
        Object listenerInfo = ReflectionHelpers.getField(launcher.getDragLayer(), "mListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(listenerInfo, "mOnDragListener");
        listener.onDrag(launcher.getDragLayer(), DragEvent.obtain(DragEvent.ACTION_DROP, 0, 0, 0, 0, 0,
                null, clip.getDescription(), clip, null, null, false));
        try (Cursor row = LauncherAppState.INSTANCE.mLauncherProvider.getReadableDatabase()
                .rawQuery("SELECT title, intent FROM favorites ORDER BY _id DESC", null)) {
            assertTrue(row.moveToFirst());
            assertEquals("Calendar", row.getString(0));
            assertTrue(row.getString(1).contains("org.example.calendar/.Main"));
        }
        // It shows with its icon after the two apps the first start put there (Camera, Fiscal).
        ViewGroup home = launcher.findViewById(R.id.workspace_icons);
        // Two icons were already on the home screen, so the dropped app is the third child, at
        // index 2.
        assertEquals(3, home.getChildCount());
        BubbleTextView dropped = (BubbleTextView) home.getChildAt(2);
        assertEquals("Calendar", dropped.getText().toString());
        assertNotNull(dropped.getIcon());

        // A component that is not installed is ignored.
        assertNull(longClick(AppSearchProvider.toUri(new ComponentName("org.example.gone", "org.example.gone.Main"),
                Process.myUserHandle(), app)));
    }

    @Test
    public void theFeedClientFollowsThePrefAndWithoutTheSearchAppClearsTheFlags() {
        // A non-zero stored value lets the test show that starting without the search app resets
        // the saved flags to 0.
        com.android.launcher3.Utilities.getDevicePrefs(app).edit().putInt("pref_persistent_flags", 24).commit();
        ActivityController<ProjektLauncher> controller = Robolectric.buildActivity(ProjektLauncher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup();
        ProjektLauncher launcher = controller.get();
        NexusLauncher nexus = launcher.nexusLauncher;

        assertEquals(0, nexus.overlay.persistentFlags);
        assertEquals(0, com.android.launcher3.Utilities.getDevicePrefs(app).getInt("pref_persistent_flags", -1));
        assertTrue(nexus.isReady);
        // With the minus-one pref at its default the client's flags are 15. Turning the pref off
        // clears the lowest bit, giving 14.
        assertEquals(15, nexus.searchClient.mFlags);
        assertTrue(nexus.hintBundle.containsKey("background_color_hint"));
        assertFalse(nexus.hintBundle.getBoolean("is_background_dark"));

        App.getPrefs().edit().putBoolean("pref_enable_minus_one", false).commit();
        assertEquals(14, nexus.searchClient.mFlags);

        // A launcher that is gone, as on recreation, is told nothing more.
        controller.pause().stop().destroy();
        // Destroying the activity removes the feed callbacks from the wallpaper colour listeners.
        // Turning the pref back on then leaves the flags at 14 instead of restoring 15.
        assertFalse(WallpaperColorInfo.getInstance(app).mListeners.contains(nexus.callbacks));
        App.getPrefs().edit().putBoolean("pref_enable_minus_one", true).commit();
        assertEquals(14, nexus.searchClient.mFlags);
    }
}
