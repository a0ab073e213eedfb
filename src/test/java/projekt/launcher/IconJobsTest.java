/*
 * Robolectric tests that start the real launcher activity with three fake apps (Clock, Camera,
 * Phone). They drive icon features the way a user would: hiding apps, switching icon packs,
 * renaming and picking icons from long-press sheets, app info, icon size and text colour settings,
 * and new-app placement. Helpers find an app's icon on the home page or dock, read the centre
 * pixel of its bitmap, and open a popup sheet by its label. setUp clears the app's singletons and
 * the hidden-app preferences before each test so state does not leak between tests.
 */
package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.allapps.AllAppsContainerView;
import com.android.launcher3.compat.LauncherAppsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.utils.IconPackAdapter;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.views.AppInfoBottomSheet;
import projekt.launcher.views.EditBottomSheet;

/** The icon jobs as the user runs them: from the home screen, through the launcher's own wiring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconJobsTest {
    /**
     * Assigned by startLauncher(), which each test calls after setting any preferences the first
     * start should see.
     */
    private ProjektLauncher launcher;

    @Before
    public void setUp() {
        // Clearing these singletons makes each test build a fresh app state and LauncherApps
        // wrapper, not reuse the previous test's.
        LauncherAppState.INSTANCE = null;
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        // commit() writes at once, so the cleared hidden list is in place before the launcher
        // starts.
        CustomAppFilter.prefs.edit().clear().commit();
        Apps.install(RuntimeEnvironment.getApplication(), "Clock", "Camera", "Phone");
    }

    private void startLauncher() {
        // setup() runs create, start and resume, so the first start fills the home screen and
        // dock.
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
    }

    /** The app's icon on the home screen or in the dock (the first start puts Camera and Clock there). */
    private BubbleTextView homeIcon(String packageName) {
        // Looks in the home page's icons first, then in the dock's content.
        for (ViewGroup page : new ViewGroup[] {launcher.findViewById(R.id.workspace_icons), launcher.getHotseat().mContent}) {
            for (int i = 0; i < page.getChildCount(); i++) {
                BubbleTextView icon = (BubbleTextView) page.getChildAt(i);
                // Every child is assumed to be a BubbleTextView tagged with a ShortcutInfo; any
                // other child would throw a ClassCastException.
                if (((ShortcutInfo) icon.getTag()).intent.getComponent().getPackageName().equals(packageName)) {
                    return icon;
                }
            }
        }
        // Null means the app is on neither page, which the hidden-app and new-app tests check for.
        return null;
    }

    /**
     * The centre pixel tells icons apart: for example 0xFFE53935 is the pack's Clock icon and
     * 0xFF43A047 its "star" icon.
     */
    private static int centre(BubbleTextView icon) {
        Bitmap bitmap = ((BitmapDrawable) icon.getIcon()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Long-presses the icon and taps the popup entry with the label. */
    private <T extends View> T openSheet(BubbleTextView icon, int label, Class<T> type) {
        icon.performLongClick();
        ViewGroup dragLayer = launcher.getDragLayer();
        // The popup added by the long press is the drag layer's last child.
        ViewGroup popup = (ViewGroup) dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (((TextView) popup.getChildAt(i)).getText().equals(launcher.getString(label))) {
                popup.getChildAt(i).performClick();
            }
        }
        // Clicking the entry adds the sheet as the new last child; if no label matched, the popup
        // is still last and the cast fails.
        return type.cast(dragLayer.getChildAt(dragLayer.getChildCount() - 1));
    }

    @Test
    public void hiddenAppLeavesTheHomeScreenAndTheDrawer() {
        startLauncher();
        assertNotNull(homeIcon("org.example.phone"));

        CustomAppFilter.setAppHidden(launcher, "org.example.phone/org.example.phone.Main", true);

        assertEquals(null, homeIcon("org.example.phone"));
        // Three apps minus the hidden Phone leaves 2 in the drawer.
        assertEquals(2, ((AllAppsContainerView) launcher.findViewById(R.id.apps_view)).mAppsList.getChildCount());
    }

    @Test
    public void choosingThePackInTheListSwitchesTheHomeIconsAndDefaultSwitchesBack() throws Exception {
        IconPacks.install(RuntimeEnvironment.getApplication());
        startLauncher();
        int ownIcon = centre(homeIcon("org.example.clock"));
        RecyclerView list = new RecyclerView(launcher);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(launcher));
        // The empty callback means the list reports nothing further after a selection.
        list.setAdapter(new IconPackAdapter(launcher, () -> { }));
        // The bare RecyclerView is never attached to a window, so measure and layout are needed
        // here for the view holders to exist.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        // Row 2 is the installed pack and row 1 is the default, which the second click uses to
        // switch back.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(IconPacks.PACKAGE, App.getPrefs().getString("pref_icon_pack", null));
        assertEquals(0xFFE53935, centre(homeIcon("org.example.clock")));
        // Laid out again because the selection can rebind the rows; otherwise the holder lookup
        // could miss.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ownIcon, centre(homeIcon("org.example.clock")));
    }

    @Test
    public void editRenamesTheHomeIconAndResetRestoresIt() {
        startLauncher();
        String label = homeIcon("org.example.clock").getText().toString();
        EditBottomSheet sheet = openSheet(homeIcon("org.example.clock"), R.string.icon_preferences, EditBottomSheet.class);
        ((EditText) sheet.findViewById(R.id.title)).setText("Tick");
        sheet.close(false);
        assertEquals("Tick", homeIcon("org.example.clock").getText().toString());

        sheet = openSheet(homeIcon("org.example.clock"), R.string.icon_preferences, EditBottomSheet.class);
        sheet.findViewById(R.id.app_icon).performClick();
        // No icon pack is installed in this test, so tapping the icon only shows the missing-pack
        // toast.
        assertEquals(launcher.getString(R.string.icon_pack_missing), ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.reset).performClick();
        // Closing the sheet is what applies the reset, as closing applied the rename above.
        sheet.close(false);
        assertEquals(label, homeIcon("org.example.clock").getText().toString());
    }

    @Test
    public void editPicksAnIconFromThePackThroughTheChooser() throws Exception {
        IconPacks.install(RuntimeEnvironment.getApplication());
        startLauncher();
        EditBottomSheet sheet = openSheet(homeIcon("org.example.phone"), R.string.icon_preferences, EditBottomSheet.class);
        sheet.findViewById(R.id.app_icon).performClick();
        // Item 1 in the popup is the installed pack; choosing it starts the chooser with the pack
        // named in an extra.
        sheet.iconPackPopup.performItemClick(1);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IconPacks.PACKAGE, intent.getStringExtra(ChooseIconActivity.EXTRA_ICON_PACK));
        // Robolectric only records the started activity, so the chooser is built by hand from the
        // recorded intent.
        ChooseIconActivity chooser = Robolectric.buildActivity(ChooseIconActivity.class, intent).setup().get();

        ((EditText) chooser.findViewById(R.id.search)).setText("sta");
        // The search filter runs posted to the main looper; idling runs it before the count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = chooser.findViewById(R.id.icons);
        // Of the pack's icons only "star" matches "sta".
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.close(false);

        // Picking an icon finishes the chooser, and closing the sheet applies the chosen name and
        // drawable to the phone's icon.
        assertTrue(chooser.isFinishing());
        ShortcutInfo item = (ShortcutInfo) homeIcon("org.example.phone").getTag();
        assertEquals("star", item.iconName);
        assertEquals(0xFF43A047, centre(homeIcon("org.example.phone")));
    }

    @Test
    public void appInfoShowsTheAppAndOpensItsDetails() {
        startLauncher();
        AppInfoBottomSheet sheet = openSheet(homeIcon("org.example.camera"), R.string.app_info, AppInfoBottomSheet.class);
        assertEquals("org.example.camera", ((TextView) sheet.findViewById(R.id.packageName)).getText());

        sheet.findViewById(R.id.app_details).performClick();

        // The details intent is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:org.example.camera"), intent.getData());
    }

    @Test
    public void homeScreenIconsTakeTheIconographySettings() {
        App.getPreferences().edit()
                .putBoolean("pref_enable_custom_workspace_icon_text_color", true)
                .putInt("pref_custom_workspace_icon_size", 120)
                .putBoolean("pref_custom_workspace_icon_text_color_toggle", true)
                .putInt("pref_custom_workspace_icon_text_color", Color.YELLOW).commit();
        startLauncher();
        shadowOf(Looper.getMainLooper()).idle();

        BubbleTextView icon = homeIcon("org.example.phone");
        // The label shows and would not fit in the cell: one icon padding comes off.
        assertEquals(120 + icon.mOriginalIconSizeDiff - launcher.getDeviceProfile().iconDrawablePaddingPx,
                icon.getIconSize());
        assertEquals(Color.YELLOW, icon.getCurrentTextColor());
    }

    @Test
    public void theFirstStartPutsTheFirstAppsInTheStyledDockAndTheRestOnTheHomeScreen() {
        // Clock lands in the dock on the first start, so the dock size setting of 70 applies to
        // it.
        App.getPreferences().edit().putBoolean("pref_enable_custom_dock_icon_text_color", true)
                .putInt("pref_custom_dock_icon_size", 70).commit();
        startLauncher();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup dock = launcher.getHotseat().mContent;
        // Of the three apps, Camera and Clock go to the dock in that order, and Phone is left for
        // the home page.
        assertEquals(2, dock.getChildCount());
        assertEquals("Camera", ((BubbleTextView) dock.getChildAt(0)).getText().toString());
        assertEquals(70 + homeIcon("org.example.clock").mOriginalIconSizeDiff, homeIcon("org.example.clock").getIconSize());
        ViewGroup home = launcher.findViewById(R.id.workspace_icons);
        assertEquals(1, home.getChildCount());
        assertEquals("Phone", ((BubbleTextView) home.getChildAt(0)).getText().toString());
    }

    @Test
    public void aNewAppLandsOnTheHomeScreenOnlyWhileAddIconToHomeIsOn() {
        startLauncher();
        ShadowLauncherApps system = shadowOf(launcher.getSystemService(LauncherApps.class));
        Apps.install(launcher, "Mail");
        // The shadow only reports the package as added; the launcher's callback runs once the main
        // looper is idled.
        system.notifyPackageAdded("org.example.mail");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(homeIcon("org.example.mail"));

        App.getPrefs().edit().putBoolean("pref_add_icon_to_home", false).commit();
        Apps.install(launcher, "Books");
        system.notifyPackageAdded("org.example.books");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(homeIcon("org.example.books"));
        // Clock, Camera, Phone, Mail and Books make 5 in the drawer, whether or not an app got a
        // home icon.
        assertEquals(5, ((AllAppsContainerView) launcher.getAppsView()).mAppsList.getChildCount());
    }

    @Test
    public void renamingAnAppInTheDrawerKeepsThePackIcon() throws Exception {
        IconPacks.install(RuntimeEnvironment.getApplication());
        // The pack is selected before the start, so the drawer's icons already come from it.
        App.getPrefs().edit().putString("pref_icon_pack", IconPacks.PACKAGE).commit();
        startLauncher();
        // The drawer lists Camera, Clock, Phone.
        BubbleTextView clock = (BubbleTextView) ((AllAppsContainerView) launcher.getAppsView()).mAppsList.getChildAt(1);
        EditBottomSheet sheet = openSheet(clock, R.string.icon_preferences, EditBottomSheet.class);
        Bitmap shown = IconsHandler.toBitmap(((ImageView) sheet.findViewById(R.id.app_icon)).getDrawable());
        // The sheet's preview shows the pack's red Clock, not the app's own icon.
        assertEquals(0xFFE53935, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        ((EditText) sheet.findViewById(R.id.title)).setText("Tick");
        sheet.close(false);

        assertEquals("Tick", homeIcon("org.example.clock").getText().toString());
        // After the rename the home icon still uses the pack drawable, not the app's default.
        assertEquals(0xFFE53935, centre(homeIcon("org.example.clock")));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void homeScreenLabelsAreAsLargeAsTheDrawers() {
        startLauncher();
        shadowOf(Looper.getMainLooper()).idle();
        View drawerIcon = ((AllAppsContainerView) launcher.getAppsView()).mAppsList.getChildAt(0);
        assertEquals(((TextView) drawerIcon).getTextSize(), homeIcon("org.example.phone").getTextSize(), 0);
    }
}
