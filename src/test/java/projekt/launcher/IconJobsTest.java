package projekt.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.utils.CustomAppFilter;
import projekt.launcher.utils.IconPackAdapter;
import projekt.launcher.views.AppInfoBottomSheet;
import projekt.launcher.views.EditBottomSheet;

/** The icon jobs as the user runs them: from the home screen, through the launcher's own wiring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconJobsTest {
    private ProjektLauncher launcher;

    @Before
    public void setUp() {
        LauncherAppState.INSTANCE = null;
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        CustomAppFilter.prefs.edit().clear().commit();
        Apps.install(RuntimeEnvironment.getApplication(), "Clock", "Camera", "Phone");
    }

    private void startLauncher() {
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
    }

    private BubbleTextView homeIcon(String packageName) {
        ViewGroup workspace = launcher.findViewById(R.id.workspace_icons);
        for (int i = 0; i < workspace.getChildCount(); i++) {
            BubbleTextView icon = (BubbleTextView) workspace.getChildAt(i);
            if (((ShortcutInfo) icon.getTag()).intent.getComponent().getPackageName().equals(packageName)) {
                return icon;
            }
        }
        return null;
    }

    private static int centre(BubbleTextView icon) {
        Bitmap bitmap = ((BitmapDrawable) icon.getIcon()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Long-presses the home icon and taps the popup entry with the label. */
    private <T extends View> T openSheet(String packageName, int label, Class<T> type) {
        homeIcon(packageName).performLongClick();
        ViewGroup dragLayer = launcher.getDragLayer();
        ViewGroup popup = (ViewGroup) dragLayer.getChildAt(dragLayer.getChildCount() - 1);
        for (int i = 0; i < popup.getChildCount(); i++) {
            if (((TextView) popup.getChildAt(i)).getText().equals(launcher.getString(label))) {
                popup.getChildAt(i).performClick();
            }
        }
        return type.cast(dragLayer.getChildAt(dragLayer.getChildCount() - 1));
    }

    @Test
    public void hiddenAppLeavesTheHomeScreenAndTheDrawer() {
        startLauncher();
        assertNotNull(homeIcon("org.example.phone"));

        CustomAppFilter.setAppHidden(launcher, "org.example.phone/org.example.phone.Main", true);

        assertEquals(null, homeIcon("org.example.phone"));
        assertEquals(2, ((AllAppsContainerView) launcher.findViewById(R.id.apps_view)).mAppsList.getChildCount());
    }

    @Test
    public void choosingThePackInTheListSwitchesTheHomeIconsAndDefaultSwitchesBack() throws Exception {
        IconPacks.install(RuntimeEnvironment.getApplication());
        startLauncher();
        int ownIcon = centre(homeIcon("org.example.clock"));
        RecyclerView list = new RecyclerView(launcher);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(launcher));
        list.setAdapter(new IconPackAdapter(launcher, () -> { }));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals(IconPacks.PACKAGE, App.getPrefs().getString("pref_icon_pack", null));
        assertEquals(0xFFE53935, centre(homeIcon("org.example.clock")));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ownIcon, centre(homeIcon("org.example.clock")));
    }

    @Test
    public void editRenamesTheHomeIconAndResetRestoresIt() {
        startLauncher();
        String label = homeIcon("org.example.clock").getText().toString();
        EditBottomSheet sheet = openSheet("org.example.clock", R.string.icon_preferences, EditBottomSheet.class);
        ((EditText) sheet.findViewById(R.id.title)).setText("Tick");
        sheet.close(false);
        assertEquals("Tick", homeIcon("org.example.clock").getText().toString());

        sheet = openSheet("org.example.clock", R.string.icon_preferences, EditBottomSheet.class);
        sheet.findViewById(R.id.app_icon).performClick();
        assertEquals(launcher.getString(R.string.icon_pack_missing), ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.reset).performClick();
        sheet.close(false);
        assertEquals(label, homeIcon("org.example.clock").getText().toString());
    }

    @Test
    public void editPicksAnIconFromThePackThroughTheChooser() throws Exception {
        IconPacks.install(RuntimeEnvironment.getApplication());
        startLauncher();
        EditBottomSheet sheet = openSheet("org.example.phone", R.string.icon_preferences, EditBottomSheet.class);
        sheet.findViewById(R.id.app_icon).performClick();
        sheet.iconPackPopup.performItemClick(1);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IconPacks.PACKAGE, intent.getStringExtra(ChooseIconActivity.EXTRA_ICON_PACK));
        ChooseIconActivity chooser = Robolectric.buildActivity(ChooseIconActivity.class, intent).setup().get();

        ((EditText) chooser.findViewById(R.id.search)).setText("sta");
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = chooser.findViewById(R.id.icons);
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        sheet.close(false);

        assertTrue(chooser.isFinishing());
        ShortcutInfo item = (ShortcutInfo) homeIcon("org.example.phone").getTag();
        assertEquals("star", item.iconName);
        assertEquals(0xFF43A047, centre(homeIcon("org.example.phone")));
    }

    @Test
    public void appInfoShowsTheAppAndOpensItsDetails() {
        startLauncher();
        AppInfoBottomSheet sheet = openSheet("org.example.camera", R.string.app_info, AppInfoBottomSheet.class);
        assertEquals("org.example.camera", ((TextView) sheet.findViewById(R.id.packageName)).getText());

        sheet.findViewById(R.id.app_details).performClick();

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

        BubbleTextView icon = homeIcon("org.example.clock");
        // The label shows and would not fit in the cell: one icon padding comes off.
        assertEquals(120 + icon.mOriginalIconSizeDiff - launcher.getDeviceProfile().iconDrawablePaddingPx,
                icon.getIconSize());
        assertEquals(Color.YELLOW, icon.getCurrentTextColor());
    }
}
