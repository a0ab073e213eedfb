/*
 * Robolectric tests of the rules behind the icon features. They cover shader XML parsing and
 * averaging, icon-pack drawing and shapes, custom icons stored in the icon cache, the hidden-app
 * filter, icon search lists, label and size styling, and MD5 of a file. setUp clears the launcher
 * and launcher-apps singletons and the filter's prefs, then installs Clock and Phone, so each test
 * starts with nothing hidden and no pack.
 */
package projekt.launcher.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Process;
import android.widget.Switch;

import com.android.launcher3.AppInfo;
import com.android.launcher3.BubbleTextView;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.ShortcutInfo;
import com.android.launcher3.compat.LauncherAppsCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import projekt.launcher.App;
import projekt.launcher.Apps;
import projekt.launcher.IconPacks;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;
import projekt.launcher.activities.ChooseIconActivity;
import projekt.launcher.providers.CustomIconProvider;
import projekt.launcher.views.EditBottomSheet;

/** The rules the icon jobs rest on: app filter, pack icons, shaders, icon search, styling, MD5. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconRulesTest {
    private static final ComponentName PHONE = new ComponentName("org.example.phone", "org.example.phone.Main");
    private Context context;

    @Before
    public void setUp() {
        LauncherAppState.INSTANCE = null;
        // The compat singleton holds on to the previous test's application, so it is reset along
        // with LauncherAppState.
        ReflectionHelpers.setStaticField(LauncherAppsCompat.class, "sInstance", null);
        CustomAppFilter.prefs.edit().clear().commit();
        context = RuntimeEnvironment.getApplication();
        Apps.install(context, "Clock", "Phone");
    }

    /** kXML seen as the XmlResourceParser that parseShaders takes. */
    private static XmlResourceParser xml(String text) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(text));
        return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> XmlPullParser.class
                        .getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args));
    }

    /** The pixel at the centre, or with corner at (1, 1). */
    private static int pixel(Drawable drawable, boolean corner) {
        // Renders the drawable into a bitmap. Centre pixels check the foreground, and the pixel at
        // (1, 1) checks the background or shape edge.
        Bitmap bitmap = IconsHandler.toBitmap(drawable);
        return corner ? bitmap.getPixel(1, 1) : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void shaderRulesParseAndAverage() throws Exception {
        // The two exec elements compile to a single shader whose value is the first element's 0.5.
        IconShader.CompiledIconShader compiled = IconShader.parseShaders(
                xml("<shader><exec t=\"OR\" m=\"M\" v=\"0.5\"/><exec t=\"OR\" m=\"X\" v=\"1\"/></shader>"));
        assertEquals(1, compiled.shaders.size());
        IconShader.Shader shader = compiled.shaders.get(0);
        assertEquals(Arrays.asList(2, 2, 1, 3, 0.5f), Arrays.asList(shader.operation, shader.source,
                shader.channel, shader.mode, shader.value));
        // A non-numeric v or an empty t makes the whole parse return null rather than skipping the
        // bad element.
        assertNull(IconShader.parseShaders(xml("<shader><exec t=\"OR\" m=\"M\" v=\"abc\"/></shader>")));
        assertNull(IconShader.parseShaders(xml("<shader><exec t=\"\" m=\"M\" v=\"1\"/></shader>")));
        // The expected 0.6 is (0.3 + 0.6 + 0.9) / 3, the mean of the rows whose second value is 1.
        // The first row, whose second value is 0, must not count.
        assertEquals(0.6f, IconShader.weightedAverage(
                new float[][] {{1, 0}, {.3f, 1}, {.6f, 1}, {.9f, 1}}, 2), 1e-6f);
    }

    @Test
    public void packDrawsItsAppsAndThemesTheOthersWithItsRules() throws Exception {
        IconPacks.install(context);
        // A pack package that is not installed is not kept: the handler reports "" as the current
        // pack.
        App.getPrefs().edit().putString("pref_icon_pack", "org.example.gone").commit();
        IconsHandler handler = LauncherAppState.getInstance(context, false).mIconsHandler;
        assertEquals("", handler.getCurrentIconPack());

        handler.switchIconPack(IconPacks.PACKAGE, false);
        // Clock is listed in the pack, so its centre pixel is the pack's own red drawable.
        assertEquals(0xFFE53935, pixel(handler.getIconForComponent(
                new ComponentName("org.example.clock", "org.example.clock.Main")), false));
        // Phone is not in the appfilter: the pack's yellow back, its red halved by shader.xml.
        assertEquals(Color.rgb(0x7F, 0xD8, 0x35), pixel(handler.getIconForComponent(PHONE), true));
        App.getPrefs().edit().putString("pref_icon_shape", "circle").commit();
        // A circle shape cuts away the corner, so the pixel at (1, 1) becomes fully transparent.
        assertEquals(0, Color.alpha(pixel(handler.getIconForComponent(PHONE), true)));
    }

    @Test
    public void customIconOfADrawerAppComesFromItsCacheEntryAndItsSheetHidesIt() throws Exception {
        IconPacks.install(context);
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        LauncherAppState state = LauncherAppState.INSTANCE;
        LauncherActivityInfo phone = LauncherAppsCompat.getInstance(context)
                .resolveActivity(new Intent().setComponent(PHONE), Process.myUserHandle());
        AppInfo app = new AppInfo(context, phone, Process.myUserHandle());
        // Stores a custom icon entry for Phone in the icon cache. The provider must then draw the
        // pack's "star" icon, whose centre is green, instead of the app's own icon.
        state.mIconCache.addCustomInfoToDataBase(2, 2, null, app, null, IconPacks.PACKAGE, "star");
        CustomIconProvider provider = (CustomIconProvider) state.mIconCache.mIconProvider;
        assertEquals(0xFF43A047, pixel(provider.getIcon(phone, 0, true), false));

        EditBottomSheet sheet = (EditBottomSheet) launcher.getLayoutInflater()
                .inflate(R.layout.app_edit_bottom_sheet, launcher.getDragLayer(), false);
        sheet.populateAndShow(app);
        ((Switch) sheet.findViewById(R.id.switchWidget)).setChecked(true);
        assertTrue(CustomAppFilter.getHiddenApps().contains(PHONE.flattenToString()));
        assertFalse(state.mModel.mApps.stream().anyMatch(a -> a.componentName.equals(PHONE)));
    }

    @Test
    public void appFilterMatchesWholeComponentsAndHidesDashboardsAndItself() {
        CustomAppFilter filter = new CustomAppFilter(context);
        // Hidden entries are matched against the whole flattened component. A bare package name
        // therefore hides nothing.
        CustomAppFilter.saveHiddenApps(new HashSet<>(Arrays.asList("org.example.phone")));
        assertTrue(filter.shouldShowApp(PHONE));
        CustomAppFilter.setDashboardHidden(context, PHONE.flattenToString(), true);
        assertFalse(filter.shouldShowApp(PHONE));
        assertFalse(LauncherAppState.INSTANCE.mModel.mApps.stream().anyMatch(a -> a.componentName.equals(PHONE)));
        // Components in the launcher's own package are never shown, whatever the hidden set holds.
        assertFalse(filter.shouldShowApp(new ComponentName("projekt.launcher", "projekt.launcher.X")));
    }

    @Test
    public void iconSearchReplacesSpacesAndHeadsFullListsOnly() {
        ChooseIconActivity chooser = Robolectric.buildActivity(ChooseIconActivity.class).setup().get();
        ChooseIconActivity.GridAdapter adapter = chooser.adapter;
        List<String> pack = Arrays.asList("ic_launcher", "ic_phone");
        // With an empty query each list is headed by a null entry and keeps every item.
        IconsSearchUtils.filterIcons("", pack, Arrays.asList("org.example.clock"), adapter);
        assertEquals(Arrays.asList(null, "ic_launcher", "ic_phone"), adapter.iconPackIconsFiltered);
        assertEquals(Arrays.asList(null, "org.example.clock"), adapter.defaultIconsFiltered);
        // The space in the query becomes an underscore, so "ic la" matches ic_launcher. A filtered
        // list gets no null head.
        IconsSearchUtils.filterIcons("ic la", pack, new ArrayList<>(), adapter);
        assertEquals(Arrays.asList("ic_launcher"), adapter.iconPackIconsFiltered);
        // A null pack list leaves the pack list empty, and the adapter count falls to 1.
        IconsSearchUtils.filterIcons("", null, new ArrayList<>(), adapter);
        assertEquals(1, adapter.getItemCount());
        assertTrue(adapter.iconPackIconsFiltered.isEmpty());
    }

    @Test
    public void drawerLabelsHideUnlessSetAndDockIconsFollowOnlyTheirOwnSwitch() {
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
        App.getPreferences().edit().putBoolean("pref_enable_custom_icon_text_color", true)
                .putInt("pref_custom_icon_size", 50).putInt("pref_custom_dock_icon_size", 70).commit();
        BubbleTextView drawerIcon = new BubbleTextView(launcher);
        IconUtils.applyAllAppsStyle(drawerIcon);
        // With the custom text colour pref on, the drawer label is drawn transparent.
        assertEquals(Color.TRANSPARENT, drawerIcon.getCurrentTextColor());
        assertEquals(launcher.getDeviceProfile().allAppsIconSizePx / 2, drawerIcon.getIconSize());

        BubbleTextView dockIcon = new BubbleTextView(launcher);
        ShortcutInfo item = new ShortcutInfo();
        // A tag with container -101 is styled by the dock rules, checked here against
        // hotseatIconSize.
        item.container = -101;
        dockIcon.setTag(item);
        IconUtils.updateIconStyle(dockIcon, true);
        // The style change is posted to the main looper, so the size is read only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer switch alone leaves the dock icon at the profile's hotseat size.
        assertEquals(launcher.getDeviceProfile().hotseatIconSize, dockIcon.getIconSize());
        App.getPreferences().edit().putBoolean("pref_enable_custom_dock_icon_text_color", true).commit();
        IconUtils.updateIconStyle(dockIcon, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(70 + dockIcon.mOriginalIconSizeDiff, dockIcon.getIconSize());
    }

    @Test
    public void md5IsPaddedHexOrNullForAMissingFile() throws Exception {
        File file = File.createTempFile("md5", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("abc");
        }
        // The hash is 32 lower-case hex digits. Leading zero bytes must be padded rather than
        // dropped.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.calculateMD5(file));
        // A file that does not exist gives null instead of throwing.
        assertNull(MD5.calculateMD5(new File(file.getPath() + ".gone")));
    }
}
