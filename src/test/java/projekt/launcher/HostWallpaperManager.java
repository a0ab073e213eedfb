/*
 * Robolectric WallpaperManager shadow whose getDrawable() wraps the bitmap stored for the system
 * (home) wallpaper, so code that reads the wallpaper as a drawable sees what the run set.
 */
package projekt.launcher;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Test-host shim: Robolectric's WallpaperManager holds the wallpaper a run sets, but its
 * getDrawable() asks the absent wallpaper service and answers null. As on a device, it answers
 * the home-screen wallpaper that is set (null while none is). robolectric.properties adds it.
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager extends ShadowWallpaperManager {

    @Implementation
    protected Drawable getDrawable() {
        // FLAG_SYSTEM picks the home-screen wallpaper, not the lock-screen one.
        Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The drawable uses the application's resources, so it carries that resources' display
        // density.
        return wallpaper == null ? null
                : new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
    }
}
