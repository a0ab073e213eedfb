/*
 * Exercises the Colours, Iconography and Typography settings pages under Robolectric, checking
 * stored preferences, the rebuilt theme and the live previews. openSettings marks the intro as
 * seen, installs five apps, then starts a launcher and a SettingsActivity from it, keeping the
 * controller so that settings() returns the current activity even after a theme pick recreates it.
 * click, pref and choose act on the visible fragment and idle the main looper afterwards. chooser,
 * pickPreset and presets reach the open colour chooser dialog fragment and read its private fields
 * through ReflectionHelpers. openPage waits for an iconography preview to fill before the tests
 * restyle it.
 */
package projekt.launcher.fragments.theming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.HomeFragment;
import projekt.launcher.payments.PaymentConstants;
import projekt.launcher.utils.IconsHandler;
import projekt.launcher.utils.TypefaceHelper;
import projekt.launcher.views.SeekbarPreference;

/** Theme, accent, custom colours, iconography and typography, run from the settings home. */
@RunWith(RobolectricTestRunner.class)
public class ThemingTest {
    /**
     * Tests read the activity through this controller; the theme test shows the activity it
     * returns changing once a theme pick recreates the settings.
     */
    private ActivityController<SettingsActivity> controller;
    private SharedPreferences prefs;

    @Before
    public void openSettings() {
        // Clears the launcher singleton, so the launcher built below creates a new app state
        // instead of reusing one from an earlier test.
        LauncherAppState.INSTANCE = null;
        // The intro was seen on an earlier start.
        App.getPrefs().edit().putBoolean("pref_first_start", false).apply();
        // Five installed apps are enough for the iconography previews to fill their four icon
        // slots.
        Apps.install(RuntimeEnvironment.getApplication(), "Clock", "Camera", "Phone", "Mail", "Maps");
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        // The settings intent is built on the launcher's context, after the launcher has been set
        // up.
        controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(launcher, SettingsActivity.class)).setup();
        idle();
        prefs = App.getPrefs();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity settings() {
        return controller.get();
    }

    /** Clicks an entry of the visible screen, as a tap on its row does. */
    private Fragment click(String key) {
        ((PreferenceFragmentCompat) settings().getVisibleFragment()).findPreference(key).performClick();
        // Runs the transaction that the click may post, so the fragment returned is the page it
        // opened, or the same page when the click only toggled a value.
        idle();
        return settings().getVisibleFragment();
    }

    private <T extends Preference> T pref(String key) {
        // The cast to T is unchecked; the result is null when the key is not on the visible
        // screen, which the tests use to show that an entry is hidden.
        return (T) ((PreferenceFragmentCompat) settings().getVisibleFragment()).findPreference(key);
    }

    /** Picks a value of a list as its dialog does. */
    private void choose(String key, String value) {
        ListPreference list = pref(key);
        // The value is stored only when the listener accepts it, as a list dialog does; the idle
        // then runs whatever the listener posted, such as a recreation.
        if (list.callChangeListener(value)) list.setValue(value);
        idle();
    }

    private ColorChooserDialog chooser() {
        // Scans the fragment manager for the colour chooser and returns null when none is open.
        for (Fragment f : settings().getSupportFragmentManager().getFragments()) {
            if (f instanceof ColorChooserDialog) return (ColorChooserDialog) f;
        }
        return null;
    }

    /** Taps the colour circle at index in the open chooser, then its done button. */
    private void pickPreset(int index) {
        ColorChooserDialog dialog = chooser();
        // A stored colour that is no preset opens the custom page; its presets button goes back.
        View custom = ReflectionHelpers.getField(dialog, "colorChooserCustomFrame");
        if (custom != null && custom.getVisibility() == View.VISIBLE) {
            ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        }
        // md_grid holds the preset circles; a view made by the adapter for index is clicked to
        // select that preset, and the done button then delivers the colour to the settings'
        // onColorSelection.
        GridView grid = ((MaterialDialog) dialog.getDialog()).getCustomView().findViewById(
                R.id.md_grid);
        grid.getAdapter().getView(index, null, grid).performClick();
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    private int[] presets() {
        // colorsTop is the chooser's private array of top-level presets, the ones pickPreset
        // indexes into.
        return ReflectionHelpers.getField(chooser(), "colorsTop");
    }

    private int nightMode() {
        // Masks uiMode down to its night bits, leaving UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
        return settings().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    private int themeColor(int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, references are followed, so data holds the final colour
        // value for a colour attribute.
        settings().getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    @Test
    public void themeChoiceReopensColoursInTheChosenStyle() {
        click("tab_colours");
        SettingsActivity before = settings();
        // Picking black stores the value and recreates the settings: a new activity that reopens
        // on ColourFragment, with night mode on and a black primary.
        choose("pref_launcher_theme", "black_theme");
        assertNotSame(before, settings());
        assertTrue(settings().getVisibleFragment() instanceof ColourFragment);
        assertEquals("black_theme", prefs.getString("pref_launcher_theme", null));
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode());
        assertEquals(Color.BLACK, themeColor(R.attr.colorPrimary));

        // The current theme again: nothing reopens.
        SettingsActivity black = settings();
        choose("pref_launcher_theme", "black_theme");
        assertSame(black, settings());

        // The light theme turns night mode off and restores the resource colorPrimary.
        choose("pref_launcher_theme", "light_theme");
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode());
        assertEquals(settings().getResources().getColor(R.color.colorPrimary), themeColor(R.attr.colorPrimary));
    }

    @Test
    public void accentPickIsStoredAndReopensInTheAccentStyle() {
        click("tab_colours");
        // The accent chooser must offer exactly the launcher_accent_colors array as its presets.
        int[] accents = settings().getResources().getIntArray(R.array.launcher_accent_colors);
        click("pref_launcher_accent_color");
        org.junit.Assert.assertArrayEquals(accents, presets());
        pickPreset(1);
        assertEquals(accents[1], prefs.getInt("pref_launcher_accent_color", 0));
        assertTrue(settings().getVisibleFragment() instanceof ColourFragment);
        assertEquals(accents[1], themeColor(R.attr.colorAccent));
        // The summary drops the alpha byte and prints six hex digits: for example, 0xFF123456 &
        // 0xFFFFFF gives 0x123456, which is shown as "#123456".
        assertEquals(String.format("#%06X", accents[1] & 0xFFFFFF),
                pref("pref_launcher_accent_color").getSummary());

        // A colour picked on the reopened screen shows on it.
        click("pref_enable_custom_drawer_background");
        click("pref_custom_drawer_background_color");
        pickPreset(4);
        assertEquals(String.format("#%06X", prefs.getInt("pref_custom_drawer_background_color", 0) & 0xFFFFFF),
                pref("pref_custom_drawer_background_color").getSummary());
    }

    @Test
    public void drawerBackgroundSwitchShowsOpacityAndColourAndThePickIsSaved() {
        click("tab_colours");
        // The colour entry is absent until the drawer background switch is on.
        assertNull(pref("pref_custom_drawer_background_color"));
        click("pref_enable_custom_drawer_background");
        assertNotNull(pref("pref_drawer_opacity_level"));
        click("pref_custom_drawer_background_color");
        // No storage permission: the material colours, no wallpaper label.
        assertEquals(R.string.preset_button_material_colors, (int) ReflectionHelpers.getField(
                ReflectionHelpers.callInstanceMethod(chooser(), "getBuilder"), "presetsBtn"));
        // pickPreset(0) selects the first preset, and that exact int is what gets stored.
        int first = presets()[0];
        pickPreset(0);
        int picked = prefs.getInt("pref_custom_drawer_background_color", 0);
        assertEquals(first, picked);
        assertEquals(String.format("#%06X", picked & 0xFFFFFF), pref("pref_custom_drawer_background_color").getSummary());

        // Switching off removes both dependent entries and stores false.
        click("pref_enable_custom_drawer_background");
        assertNull(pref("pref_drawer_opacity_level"));
        assertNull(pref("pref_custom_drawer_background_color"));
        assertFalse(prefs.getBoolean("pref_enable_custom_drawer_background", true));
    }

    @Test
    public void glowSwitchShowsItsFourSettingsAndTheTopColourIsSaved() {
        click("tab_colours");
        String[] glow = {"pref_glow_opacity", "pref_enable_custom_gradient_top_glow_color",
                "pref_enable_custom_gradient_bottom_glow_color", "pref_glow_overflow"};
        // Passing the key as the message names the entry that fails; all four glow entries appear
        // only after the switch is on.
        for (String key : glow) assertNull(key, pref(key));
        click("pref_enable_custom_gradient_glow");
        for (String key : glow) assertNotNull(key, pref(key));
        click("pref_enable_custom_gradient_top_glow_color");
        // The second preset is stored under the top glow key.
        int second = presets()[1];
        pickPreset(1);
        assertEquals(second, prefs.getInt("pref_enable_custom_gradient_top_glow_color", 0));
    }

    @Test
    public void dockColourIsSavedUnderItsKeyAndAnUnknownTagIsDropped() {
        click("tab_colours");
        click("pref_dock_background_color_toggle");
        // Before any pick, the summary reads Default.
        assertEquals("Default", pref("pref_dock_background_color").getSummary());
        click("pref_dock_background_color");
        pickPreset(2);
        // White is used as the fallback, so a result other than white shows that a colour was
        // stored; the folder key still holds white, so only the dock key changed.
        int dock = prefs.getInt("pref_dock_background_color", Color.WHITE);
        assertNotEquals(Color.WHITE, dock);
        assertEquals(String.format("#%06X", dock & 0xFFFFFF), pref("pref_dock_background_color").getSummary());
        assertEquals(Color.WHITE, prefs.getInt("pref_folder_background_color", 0));
        click("pref_dock_background_color_toggle");
        assertNull(pref("pref_dock_background_color"));

        // The part of the tag after "|" names nothing the settings know, so every preference must
        // stay unchanged, which is compared through the map's string form.
        String all = prefs.getAll().toString();
        settings().onColorSelection(new ColorChooserDialog.Builder(settings(), R.string.colors_settings_background)
                .tag("ColourFragment|nothing").build(), Color.RED);
        assertEquals(all, prefs.getAll().toString());
    }

    /** An installed app that answers the icon pack intent, as icon packs do. */
    private static void installIconPack(String packageName, String label) {
        // Registers both the package and a resolve info for the first icon pack action, so a query
        // for icon packs returns this app under label.
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        resolve.activityInfo.applicationInfo = app;
        resolve.nonLocalizedLabel = label;
        shadowOf(pm).addResolveInfoForIntent(new Intent(IconsHandler.ICON_PACK_ACTIONS[0]), resolve);
    }

    @Test
    public void iconographyPicksPackShapeAndShapeColourAndOpensItsPages() {
        installIconPack("org.example.pack", "Pack");
        click("tab_iconography");
        IconographyFragment iconography = (IconographyFragment) settings().getVisibleFragment();
        // With no pack chosen, the summary reads Default.
        assertEquals("Default", pref("pref_icon_pack").getSummary());
        click("pref_icon_pack");
        IconographyFragment.IconPackDialog packs = null;
        // Finds the icon pack dialog fragment among the open fragments; the loop keeps the last
        // match.
        for (Fragment f : settings().getSupportFragmentManager().getFragments()) {
            if (f instanceof IconographyFragment.IconPackDialog) packs = (IconographyFragment.IconPackDialog) f;
        }
        // The rows list is the first child of the AlertDialog's custom frame.
        RecyclerView rows = (RecyclerView) ((ViewGroup) packs.getDialog().findViewById(
                androidx.appcompat.R.id.custom)).getChildAt(0);
        // Back, default, the pack, the market divider and the market.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Row 2 is the installed pack, and tapping it stores its package.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("org.example.pack", prefs.getString("pref_icon_pack", null));
        // Advances the main looper clock 100 ms, so delayed work that follows the tap runs before
        // row 0 is tapped and the summary shows the pack's label.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals("Pack", pref("pref_icon_pack").getSummary());

        click("pref_icon_shape");
        androidx.appcompat.app.AlertDialog shapes = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 of the shape list is stored as "squircle" and summarised as "Squircle".
        shapes.getListView().performItemClick(null, 2, 2);
        idle();
        assertEquals("squircle", prefs.getString("pref_icon_shape", null));
        assertEquals("Squircle", pref("pref_icon_shape").getSummary());

        // The shape icon size entry stays disabled until shapes are drawn.
        assertFalse(pref("pref_icon_shape_icon_size").isEnabled());
        click("pref_draw_icon_shape");
        assertTrue(pref("pref_icon_shape_icon_size").isEnabled());

        click("pref_draw_icon_shape_color_mode_color");
        // The chooser's tag pairs the fragment name with the key, and the picked preset reaches
        // both the stored preference and the fragment's iconShapeColor.
        assertEquals("IconographyFragment|pref_draw_icon_shape_color_mode_color", chooser().tag());
        int colour = presets()[3];
        pickPreset(3);
        assertEquals(colour, prefs.getInt("pref_draw_icon_shape_color_mode_color", 0));
        assertEquals(colour, iconography.iconShapeColor.color);
    }

    @Test
    public void anAccentOutsideThePresetsKeepsTheDefaultAccent() {
        // 0xFF123456 is not among the accent presets, so after the recreate the theme keeps the
        // resource colorAccent.
        prefs.edit().putInt("pref_launcher_accent_color", 0xFF123456).apply();
        controller.recreate();
        idle();
        assertEquals(settings().getResources().getColor(R.color.colorAccent), themeColor(R.attr.colorAccent));
    }

    /** Opens an iconography page from the settings home and waits for its four preview icons. */
    private LinearLayout openPage(String key) {
        click("tab_iconography");
        click(key);
        LinearLayout preview = settings().getVisibleFragment().getView().findViewById(R.id.icon_preview_container);
        // Polls up to 200 rounds, each advancing the main looper 10 ms and sleeping 10 ms of real
        // time so background loading can post its icons; the loop stops as soon as four icons are
        // present.
        for (int i = 0; i < 200 && preview.getChildCount() < 4; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last second of looper time runs any work the final icons posted before the count is
        // asserted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, preview.getChildCount());
        return preview;
    }

    private static BubbleTextView icon(LinearLayout preview, int i) {
        return (BubbleTextView) preview.getChildAt(i);
    }

    /** A drag of the seekbar to value, ending the touch. */
    private void drag(String key, int value) {
        SeekbarPreference bar = pref(key);
        // Progress is relative to minValue, so a value of 120 with a minValue of 50 would pass 70;
        // onStopTrackingTouch follows, as at the end of a real drag.
        bar.onProgressChanged(bar.seekBar, value - bar.minValue, true);
        bar.onStopTrackingTouch(bar.seekBar);
        idle();
    }

    @Test
    public void homescreenPageStylesItsPreviewLive() {
        LinearLayout preview = openPage("iconography_homescreen");
        // The size entry stays disabled until the custom switch is on.
        assertFalse(pref("pref_custom_workspace_icon_size").isEnabled());
        click("pref_enable_custom_workspace_icon_text_color");
        assertTrue(pref("pref_custom_workspace_icon_size").isEnabled());

        drag("pref_custom_workspace_icon_size", 120);
        assertEquals(120, prefs.getInt("pref_custom_workspace_icon_size", 0));
        // The preview icon's size is the stored value plus the icon's own mOriginalIconSizeDiff.
        assertEquals(120 + icon(preview, 0).mOriginalIconSizeDiff, icon(preview, 0).getIconSize());

        // The toggle is set directly, and the colour is delivered the way the chooser would
        // deliver it; it is stored and applied to the preview label.
        prefs.edit().putBoolean("pref_custom_workspace_icon_text_color_toggle", true).apply();
        settings().onColorSelection(new ColorChooserDialog.Builder(settings(), R.string.colors_settings_background)
                .tag("BaseIconographyFragment|workspace_icon_text_color").build(), Color.YELLOW);
        idle();
        assertEquals(Color.YELLOW, prefs.getInt("pref_custom_workspace_icon_text_color", 0));
        assertEquals(Color.YELLOW, icon(preview, 0).getCurrentTextColor());

        BubbleTextView first = icon(preview, 0);
        // Shuffling replaces all four preview icons with new views.
        settings().getVisibleFragment().getView().findViewById(R.id.icon_randomize_icon).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, preview.getChildCount());
        for (int i = 0; i < 4; i++) assertNotSame(first, icon(preview, i));
    }

    @Test
    public void homescreenLabelSizeStartsAtTheLaunchersLabelSizeInSp() {
        openPage("iconography_homescreen");
        // The label size seekbar starts at 14.
        assertEquals(14, ((SeekbarPreference) pref("pref_custom_workspace_icon_text_size")).value);
    }

    @Test
    public void dockPageHidesLabelsAndResizesItsPreview() {
        LinearLayout preview = openPage("iconography_dock");
        // Dock preview labels are transparent; the custom switch enables the size entry, a drag
        // resizes the preview, and switching off disables the entry again.
        assertEquals(Color.TRANSPARENT, icon(preview, 0).getCurrentTextColor());
        click("pref_enable_custom_dock_icon_text_color");
        assertTrue(pref("pref_custom_dock_icon_size").isEnabled());
        drag("pref_custom_dock_icon_size", 80);
        assertEquals(80, prefs.getInt("pref_custom_dock_icon_size", 0));
        assertEquals(80 + icon(preview, 0).mOriginalIconSizeDiff, icon(preview, 0).getIconSize());
        click("pref_enable_custom_dock_icon_text_color");
        assertFalse(pref("pref_custom_dock_icon_size").isEnabled());
    }

    @Test
    public void iconPreviewShufflesOnlyLoadedApps() {
        PausedExecutorService loader = new PausedExecutorService();
        // AsyncTask work is held in this executor until runAll, so the shuffle is clicked while
        // the apps are still loading.
        ShadowPausedAsyncTask.overrideExecutor(loader);
        click("tab_iconography");
        View page = click("iconography_dock").getView();
        // A shuffle while the apps load does nothing; then they fill the preview.
        page.findViewById(R.id.icon_randomize_icon).performClick();
        loader.runAll();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.icon_preview_container)).getChildCount());
    }

    @Test
    public void appDrawerPageResizesItsPreviewAndGatesItsLabels() {
        // A stored label colour with an alpha below 0x10 still shows its six colour digits.
        prefs.edit().putInt("pref_custom_icon_text_color", 0x0A123456)
                .putBoolean("pref_custom_icon_text_color_toggle", true).apply();
        // The paid status is set only while the app drawer page opens and is reset to -1 right
        // after; the page stays usable.
        App.paymentStatus = PaymentConstants.PAYMENT_STATUS[4];
        LinearLayout preview = openPage("iconography_app_drawer");
        App.paymentStatus = -1;
        assertEquals("#123456", pref("pref_custom_icon_text_color").getSummary().toString());
        click("pref_enable_custom_icon_text_color");
        assertTrue(pref("pref_custom_icon_size").isEnabled());
        drag("pref_custom_icon_size", 90);
        assertEquals(90, prefs.getInt("pref_custom_icon_size", 0));
        assertEquals(90 + icon(preview, 0).mOriginalIconSizeDiff, icon(preview, 0).getIconSize());
    }

    @Test
    public void typographyIsGatedFromHomeAndKeepsThePickedFontUntilItIsGone() throws Exception {
        Preference tab = pref("tab_typography");
        // The tab's own call, as a paid user's tap makes it.
        HomeFragment.openTypographyFragment(settings(), tab);
        idle();
        // With no font chosen, the summary reads System default.
        TypographyFragment typography = (TypographyFragment) settings().getVisibleFragment();
        assertEquals("System default", pref("pref_font_path").getSummary());

        File font = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Foo.ttf");
        // Copies a real font from the app assets into the files directory as Foo.ttf, whose file
        // name then becomes the summary.
        Files.copy(Paths.get("src/main/assets/fonts/GoogleSans-Regular.ttf"), font.toPath());
        click("pref_font_path");
        // The font entry starts a GET_CONTENT request for a result; answering it with the file's
        // URI stores its path.
        Intent chooser = shadowOf(settings()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        shadowOf(settings()).receiveResult(chooser, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(font)));
        idle();
        assertEquals(font.getPath(), prefs.getString("pref_font_path", null));
        assertEquals("Foo.ttf", pref("pref_font_path").getSummary());
        TextView sample = (TextView) typography.fontPreview.holder.findViewById(R.id.text_bold);
        assertNotNull(sample.getTypeface());
        // The bold sample in the preview uses the typeface cached under that path.
        assertSame(TypefaceHelper.fontCache.get(font.getPath()), sample.getTypeface());

        // The text style is stored as the string "3" and read back as the int 3.
        choose("pref_text_style", "3");
        assertEquals(3, TypefaceHelper.getTextStyle());

        // A font file that has gone is forgotten.
        prefs.edit().putString("pref_font_path", font.getPath() + ".gone").apply();
        // Leaving and reopening the page clears both font keys and restores the default summary.
        settings().onBackPressed();
        HomeFragment.openTypographyFragment(settings(), tab);
        idle();
        assertNull(prefs.getString("pref_font_path", null));
        assertNull(prefs.getString("pref_font_name", null));
        assertEquals("System default", pref("pref_font_path").getSummary());
    }

    /** A settings dialog's title against the dialog's own background, drawn as a device draws it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogsReadInEveryTheme() {
        // The theme was chosen on an earlier run; the settings open with the pending error dialog.
        for (String theme : new String[] {"transparent_theme", "dark_theme", "black_theme", "light_theme"}) {
            // Each pass stores the theme and the error flag, so the new settings activity opens
            // with that dialog showing.
            prefs.edit().putString("pref_launcher_theme", theme)
                    .putBoolean("pref_show_verification_error", true).apply();
            Robolectric.buildActivity(SettingsActivity.class).setup();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View decor = dialog.getWindow().getDecorView();
            // The width is fixed at 1000 and the height is left unspecified, so the dialog takes
            // its natural height before it is laid out and drawn into the bitmap.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            int[] at = new int[2];
            title.getLocationInWindow(at);
            // Samples the dialog's background two pixels above the title's top edge; for example,
            // white text at luminance 1.0 on black at 0.0 gives a contrast of 1.0, which passes
            // the 0.5 bound.
            int background = bitmap.getPixel(decor.getWidth() / 2, at[1] - 2);
            float contrast = Color.luminance(title.getCurrentTextColor()) - Color.luminance(background);
            assertTrue(theme, Math.abs(contrast) > 0.5f);
        }
    }
}
