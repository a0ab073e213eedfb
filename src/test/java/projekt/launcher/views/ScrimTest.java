/*
 * Checks how the launcher's CustomScrimView draws the dock background, the dock's wallpaper blur,
 * the glow and the drawer shelf, by rendering it to bitmaps and reading single pixels. Each test
 * commits its preferences, then starts the launcher as a home activity and takes the scrim by id;
 * for settings changed later, newScrim builds a fresh scrim at the first one's size. Native
 * graphics mode makes Canvas drawing produce real pixels, and the qualifiers fix the screen at
 * 411×891 dp at xhdpi, which is 822×1782 px.
 */
package projekt.launcher.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherState;
import com.android.launcher3.LauncherStateManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import projekt.launcher.App;
import projekt.launcher.ProjektLauncher;
import projekt.launcher.R;

/** The all-apps scrim of the launcher: shelf, dock background, dock blur and glow (H18). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ScrimTest {
    /** Six vertical stripes, each 137px wide. */
    static final int[] STRIPES = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN};

    private Application app;

    @Before
    public void setUp() {
        // Clears the static launcher app state so this test's launcher builds its own rather than
        // reusing an earlier test's.
        LauncherAppState.INSTANCE = null;
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Six opaque 137 px stripes make the wallpaper 822×1782 px, the screen's size here: columns 0
     * to 136 are red, 137 to 273 yellow, 274 to 410 green, and so on.
     */
    public static void setStripedWallpaper(Application app) throws Exception {
        Bitmap wallpaper = Bitmap.createBitmap(STRIPES.length * 137, 1782, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < STRIPES.length; i++) {
            new Canvas(wallpaper).drawRect(i * 137, 0, (i + 1) * 137, 1782, paint(STRIPES[i]));
        }
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper then
     * runs what was posted meanwhile, so the scrim is laid out before a test reads it.
     */
    private CustomScrimView startLauncher() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ProjektLauncher launcher = Robolectric.buildActivity(ProjektLauncher.class, home).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return launcher.findViewById(R.id.scrim_view);
    }

    /** A scrim built from the settings as they are now, laid out at the launcher's size. */
    private static CustomScrimView newScrim(CustomScrimView shown) {
        CustomScrimView scrim = new CustomScrimView(shown.getContext(), null);
        // EXACTLY specs at the shown scrim's size keep pixel rows computed from the shown scrim
        // valid for this one.
        scrim.measure(View.MeasureSpec.makeMeasureSpec(shown.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(shown.getHeight(), View.MeasureSpec.EXACTLY));
        scrim.layout(0, 0, shown.getWidth(), shown.getHeight());
        scrim.setInsets(new Rect());
        return scrim;
    }

    /**
     * View.draw renders the view and its children; pixels nothing was drawn on stay transparent.
     */
    private static Bitmap draw(View scrim) {
        Bitmap bitmap = Bitmap.createBitmap(scrim.getWidth(), scrim.getHeight(), Bitmap.Config.ARGB_8888);
        scrim.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void launcherDrawsTheDockBackgroundInTheChosenColourWithRoundedCorners() {
        // commit() stores the setting synchronously, before the launcher starts; the colour is
        // opaque, so it reads back unchanged whatever lies behind it.
        App.getPrefs().edit().putBoolean("pref_dock_background_color_toggle", true)
                .putInt("pref_dock_background_color", 0xFFFF5722).commit();

        CustomScrimView scrim = startLauncher();
        Bitmap screen = draw(scrim);

        // The dock band is the bottom bottomInset pixels: a bottomInset of 300 on the 1782 px view
        // would put dockTop at 1482.
        int dockTop = scrim.getHeight() - (int) scrim.bottomInset;
        assertEquals(0xFFFF5722, screen.getPixel(scrim.getWidth() / 2, scrim.getHeight() - 10));
        assertEquals(0xFFFF5722, screen.getPixel(scrim.getWidth() / 2, dockTop + 2));
        // The band lies behind the whole dock, its icon row and the search bar below it.
        assertEquals(dockTop + scrim.scrimMargin, scrim.mLauncher.getHotseat().getTop());
        // The corners are rounded to the shelf radius; above the dock only the drag handle shows.
        assertEquals(Color.TRANSPARENT, screen.getPixel(1, dockTop + 1));
        assertEquals(Color.TRANSPARENT, screen.getPixel(scrim.getWidth() / 2, dockTop - 200));

        // In landscape the dock is a bar at the side, its background as tall as the screen.
        RuntimeEnvironment.setQualifiers("+land");
        // Cleared again so the landscape restart builds its launcher state afresh.
        LauncherAppState.INSTANCE = null;
        scrim = startLauncher();
        assertTrue(scrim.mLauncher.getDeviceProfile().isVerticalBarLayout());
        assertEquals(scrim.getHeight(), scrim.dockBackgroundBitmap.getHeight());
    }

    @Test
    public void dockBlurIsABlurredStripOfTheWallpaperWhenAllowed() throws Exception {
        // Wallpaper and permission are set before start, since the strip is read straight after
        // the launcher starts.
        setStripedWallpaper(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        App.getPrefs().edit().putBoolean("pages_enable_dock_blur", true)
                .putInt("pages_dock_blur_strength", 40).commit();

        CustomScrimView scrim = startLauncher();
        Bitmap strip = scrim.dockBlurBitmap;
        assertNotNull(strip);
        // As tall as the dock band, the strip's row y is drawn at view row height − strip height +
        // y, the row compared below at x 300, in the green stripe.
        assertEquals((int) scrim.bottomInset, strip.getHeight());
        // Mid-stripe the colour stays; at the red/yellow seam the two mix.
        int y = strip.getHeight() / 2;
        // x 68 is mid-red, 68 px from the seam; x 137 is the first yellow column. Red and yellow
        // both have red 255, so blurring keeps the red channel at 255 while green, 0 in red and
        // 255 in yellow, falls between.
        assertEquals(Color.RED, strip.getPixel(68, y));
        int seam = strip.getPixel(137, y);
        assertEquals(255, Color.red(seam));
        assertTrue(Color.green(seam) > 60 && Color.green(seam) < 200);
        // The strip is what the dock shows.
        assertEquals(strip.getPixel(300, y), draw(scrim).getPixel(300, scrim.getHeight() - strip.getHeight() + y));

        // Refreshing after the permission is denied drops the strip already built.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        scrim.updateDockBlur();
        assertNull(scrim.dockBlurBitmap);
    }

    @Test
    public void dockBlurWithoutAWallpaperBitmapShowsNoStrip() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        App.getPrefs().edit().putBoolean("pages_enable_dock_blur", true).commit();

        CustomScrimView scrim = startLauncher();
        assertNull(scrim.dockBlurBitmap);
    }

    @Test
    public void glowOverflowLetsTheGlowShowOnTheHomeScreenAndOpeningFillsTheScrim() {
        App.getPrefs().edit().putBoolean("pref_enable_custom_gradient_glow", true)
                .putInt("pref_enable_custom_gradient_top_glow_color", Color.RED)
                .putInt("pref_enable_custom_gradient_bottom_glow_color", Color.BLUE)
                .putInt("pref_glow_overflow", 0).commit();
        CustomScrimView shown = startLauncher();
        int x = shown.getWidth() / 2;
        int low = shown.getHeight() - (int) shown.bottomInset - 100;

        // Closed, without overflow, the glow sits below the view.
        assertEquals(Color.TRANSPARENT, draw(shown).getPixel(x, low));

        // The shown scrim was built with overflow 0, so a fresh one is built to read 100.
        App.getPrefs().edit().putInt("pref_glow_overflow", 100).commit();
        CustomScrimView scrim = newScrim(shown);
        int bottom = draw(scrim).getPixel(x, low);
        assertNotEquals(Color.TRANSPARENT, bottom);
        assertEquals(Color.TRANSPARENT, draw(scrim).getPixel(x, 10));

        // Fully open, the glow covers the view, turning to the top colour far from the bottom.
        scrim.setGlowProgress(1f);
        int top = draw(scrim).getPixel(x, 10);
        // Compared with the closed bottom sample: more opaque at the top, and redder than blue,
        // red being the top glow colour.
        assertTrue(Color.alpha(top) > Color.alpha(bottom));
        assertTrue(Color.red(top) > Color.blue(top));
    }

    @Test
    public void shelfTakesTheCustomDrawerColourAndRisesWithTheDrawer() {
        App.getPrefs().edit().putBoolean("pref_enable_custom_drawer_background", true)
                .putInt("pref_custom_drawer_background_color", Color.RED)
                .putInt("pref_drawer_opacity_level", 40).commit();
        CustomScrimView scrim = startLauncher();
        // Opacity level 40 is a percentage: 40% of 255 is 102, joined with red's RGB.
        assertEquals(Color.argb(102, 255, 0, 0), scrim.mEndScrim);
        int x = scrim.getWidth() / 2;
        int belowHandle = scrim.getHeight() - 5;

        // Closed: no shelf. Half way up: a red shelf below the drawer's edge, dimmed screen above.
        assertEquals(Color.TRANSPARENT, draw(scrim).getPixel(x, belowHandle));
        // mProgress is 1 closed and 0 fully open, so half of mMoveThreshold leaves the drawer's
        // edge part way up.
        scrim.setProgress(scrim.mMoveThreshold / 2);
        Bitmap half = draw(scrim);
        int shelf = half.getPixel(x, belowHandle);
        assertTrue(Color.red(shelf) > 0 && Color.green(shelf) == 0);
        int above = half.getPixel(x, 10);
        // No red above the edge, so the shelf colour stops at the drawer's edge; alpha above 0 is
        // the dimming.
        assertEquals(0, Color.red(above));
        assertTrue(Color.alpha(above) > 0);
        // Fully open after the drag, the shelf fills the view in the drawer colour.
        scrim.setProgress(0);
        assertEquals(Color.argb(102, 255, 0, 0), draw(scrim).getPixel(x, 10));

        // Opacity 0 falls back to the launcher's scrim alpha.
        App.getPrefs().edit().putInt("pref_drawer_opacity_level", 0).commit();
        // 153 is 60% of 255; the fresh scrim reads the level of 0.
        assertEquals(153, Color.alpha(newScrim(scrim).mEndScrim));
    }

    @Test
    public void theOpenDrawerHasTheScrimAsItsBackgroundInTheDrawerColour() {
        App.getPrefs().edit().putBoolean("pref_enable_custom_drawer_background", true)
                .putInt("pref_custom_drawer_background_color", 0xFF3F51B5)
                .putInt("pref_drawer_opacity_level", 40).commit();
        CustomScrimView scrim = startLauncher();
        LauncherStateManager states = scrim.mLauncher.getStateManager();

        // goToState animates; idling the main looper for one simulated second lets the animation
        // finish before values are read.
        states.goToState(LauncherState.ALL_APPS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, scrim.mProgress, 0f);
        assertEquals(1f, scrim.glowProgress, 0f);
        // The drawer's middle shows the drawer colour (#3F51B5 at 40 %) over the dimmed screen.
        int drawer = draw(scrim.mLauncher.getWindow().getDecorView())
                .getPixel(scrim.getWidth() / 2, scrim.getHeight() / 2);
        // #3F51B5 has red 63 and blue 181, nearly three times as much.
        assertTrue(Color.blue(drawer) > 2 * Color.red(drawer));
        // The drawer hides the home screen's page, with its smartspace, and the dock.
        View[] home = {scrim.mLauncher.findViewById(R.id.workspace_icons),
                scrim.mLauncher.findViewById(R.id.search_container_workspace), scrim.mLauncher.getHotseat()};
        // isShown() is false if the view or any ancestor is not visible, so this holds however
        // each is hidden.
        for (View view : home) assertFalse(view.isShown());

        states.goToState(LauncherState.NORMAL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, scrim.mProgress, 0f);
        assertEquals(0f, scrim.glowProgress, 0f);
        for (View view : home) assertTrue(view.isShown());
    }
}
