/*
 * Robolectric tests of the wallpaper helpers used by settings: the colour screen's preset
 * swatches, the palette read from the wallpaper, and the preview strip and its loading task. The
 * screen qualifier fixes the pixel sizes, and the striped wallpaper and storage permission are set
 * inside each test. Each test starts from a fresh launcher.
 */
package projekt.launcher.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.LauncherAppState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import projekt.launcher.ProjektLauncher;
import projekt.launcher.activities.SettingsActivity;
import projekt.launcher.fragments.theming.ColourFragment;
import projekt.launcher.views.ScrimTest;

/** The wallpaper helpers the settings use: colour presets and preview strips (H19). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class WallpaperUtilsTest {
    private Application app;
    private ProjektLauncher launcher;

    @Before
    public void startLauncher() {
        LauncherAppState.INSTANCE = null;
        app = RuntimeEnvironment.getApplication();
        launcher = Robolectric.buildActivity(ProjektLauncher.class).setup().get();
    }

    /**
     * Opens settings directly on the colour fragment and idles the main looper so the fragment has
     * loaded its presets. It returns null when there are none.
     */
    private int[] colourScreenPresets() {
        Intent colours = new Intent(launcher, SettingsActivity.class).putExtra("launch_colour_fragment", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, colours).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return ((ColourFragment) settings.getVisibleFragment()).wallpaperColors;
    }

    @Test
    public void colourScreenOffersWhiteThenTheWallpapersColoursSorted() throws Exception {
        ScrimTest.setStripedWallpaper(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        int[] presets = colourScreenPresets();

        // White, then one swatch for each of the six stripes, in ascending order.
        assertEquals(7, presets.length);
        assertEquals(Color.WHITE, presets[0]);
        // The loop starts at 2, so white at index 0 is outside the order. The swatches compare as
        // signed ints, which is why an opaque yellow can be the largest.
        for (int i = 2; i < presets.length; i++) {
            assertTrue(presets[i - 1] < presets[i]);
        }
        // The quantiser rounds: the largest value is a swatch near the yellow stripe, not 0.
        int last = presets[presets.length - 1];
        assertTrue(Color.red(last) > 240 && Color.green(last) > 240 && Color.blue(last) < 16);
    }

    @Test
    public void noPresetsWithoutPermissionOrWithoutAWallpaper() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Granted permission but no wallpaper gives null presets and an empty palette array, not
        // null.
        assertNull(colourScreenPresets());
        assertArrayEquals(new int[0], WallpaperUtils.getPaletteColors(app));

        ScrimTest.setStripedWallpaper(app);
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A wallpaper without read permission gives no presets either.
        assertNull(colourScreenPresets());
    }

    @Test
    public void previewStripIsTheWallpapersTopCutToTheAskedHeight() throws Exception {
        // Without a wallpaper the helper returns a transparent colour drawable rather than null.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) WallpaperUtils.getWallpaperDrawable(app, 500)).getColor());

        ScrimTest.setStripedWallpaper(app);
        BitmapDrawable strip = (BitmapDrawable) WallpaperUtils.getWallpaperDrawable(app, 500);
        assertEquals(500, strip.getBitmap().getHeight());
        // 822 and 1782 are the qualifier's 411dp and 891dp at the xhdpi factor of 2.
        assertEquals(822, strip.getBitmap().getWidth());
        // Asked for more than twice the wallpaper's height, the strip is the whole wallpaper.
        strip = (BitmapDrawable) WallpaperUtils.getWallpaperDrawable(app, 4000);
        assertEquals(1782, strip.getBitmap().getHeight());

        // The task puts the strip behind the preview and hides the placeholder.
        FrameLayout preview = new FrameLayout(launcher);
        View placeholder = new View(launcher);
        // get() waits for the background work, and the idle then runs the main-looper step that
        // sets the background and hides the placeholder.
        new WallpaperUtils.LoadwallpaperAsyncTask(preview, placeholder, 500).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        Drawable background = preview.getBackground();
        assertEquals(500, ((BitmapDrawable) background).getBitmap().getHeight());
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}
