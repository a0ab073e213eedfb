/*
 * Reads the current wallpaper as a bitmap and derives values from it: a top-cropped drawable set
 * as a view's background off the main thread, a sorted palette color list, and checks on whether a
 * live wallpaper is set. getWallpaperBitmap is the shared source; for a live wallpaper it uses the
 * thumbnail. For one vendor live wallpaper on Android P and later, when no bitmap results, it
 * reads that wallpaper's image from wallpaperUri instead.
 */
package projekt.launcher.utils;

import android.Manifest;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WallpaperUtils {

    /**
     * Content URI from which the vendor live wallpaper's still image is read when its thumbnail
     * gives no bitmap.
     */
    public static final Uri wallpaperUri = Uri.parse("content://com.oneplus.wallpaper/image/wallpaper");

    /**
     * Loads the cropped wallpaper in the background and sets it as the target's background, hiding
     * the placeholder. Views are held weakly, so the task does not keep them from being collected.
     */
    public static class LoadwallpaperAsyncTask extends AsyncTask<Void, Void, Drawable> {

        public final WeakReference<View> targetView;
        public final WeakReference<View> placeholderView;
        public final int height;

        public LoadwallpaperAsyncTask(View targetView, View placeholderView, int height) {
            this.targetView = new WeakReference<>(targetView);
            this.placeholderView = new WeakReference<>(placeholderView);
            this.height = height;
        }

        @Override
        public Drawable doInBackground(Void... v) {
            View targetView = this.targetView.get();
            // If the target view was already collected, the result is null and onPostExecute does
            // nothing.
            return targetView != null ? getWallpaperDrawable(targetView.getContext(), height) : null;
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            View targetView = this.targetView.get();
            View placeholderView = this.placeholderView.get();
            // Null here means the target was gone earlier; a missing wallpaper still yields a
            // transparent drawable, which replaces the background and hides the placeholder.
            if (targetView != null && drawable != null) {
                if (placeholderView != null)
                    placeholderView.setVisibility(View.GONE);
                targetView.setBackground(drawable);
            }
        }
    }

    /**
     * Returns colors ordered by swatch RGB value, or an empty array when there are no swatches.
     */
    public static int[] getPaletteColors(Context context) {
        List<Palette.Swatch> swatchList = new ArrayList<>();

        Palette palette = null;
        Bitmap wallpaperBitmap = getWallpaperBitmap(context);
        // A recycled bitmap cannot be read, so it is skipped and the swatch list stays empty.
        if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
            palette = Palette.from(wallpaperBitmap).generate();
        }

        if (palette != null) {
            swatchList.addAll(palette.getSwatches());
        }

        Collections.sort(swatchList, (a, b) -> Integer.compare(a.getRgb(), b.getRgb()));

        // One slot longer than the list: slot 0 is white, then the sorted swatch RGB values.
        int[] colorInts = new int[swatchList.isEmpty() ? 0 : swatchList.size() + 1];
        // Three swatches give {WHITE, s0, s1, s2}, length four; no swatches give an empty array.
        for (int i = 0; i < colorInts.length; i++) {
            if (i == 0)
                colorInts[i] = Color.WHITE;
            else
                colorInts[i] = swatchList.get(i - 1).getRgb();
        }
        return colorInts;
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo wInfo = manager.getWallpaperInfo();
        // A non-null WallpaperInfo means a live wallpaper is set.
        boolean usingLiveWallpaper = wInfo != null;
        Drawable drawable = usingLiveWallpaper
                ? wInfo.loadThumbnail(context.getPackageManager()) : manager.getDrawable();
        Bitmap bitmap = IconsHandler.drawableToBitmap(drawable);
        // The fallback runs only when no bitmap resulted, on Android P and later, on that device
        // model, and for that exact live wallpaper component. Open or decode errors are swallowed,
        // leaving bitmap null.
        if (bitmap == null && Utilities.ATLEAST_P && Build.MODEL.contains("ONEPLUS")) {
            ComponentName onePlusLiveWallpaper = ComponentName.unflattenFromString("com.oneplus.wallpaper/.LiveWallpaper");
            if (usingLiveWallpaper && wInfo.getComponent().equals(onePlusLiveWallpaper)) {
                try (InputStream in = context.getContentResolver().openInputStream(wallpaperUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    public static boolean hasStoragePermission() {
        // Checks against the application context held by LauncherAppState, not a caller-supplied
        // one.
        final int status = ContextCompat.checkSelfPermission(LauncherAppState.INSTANCE.mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Never returns null: no bitmap, or a SecurityException while reading it, yields a transparent
     * drawable.
     */
    public static Drawable getWallpaperDrawable(Context context, int height) {
        try {
            Bitmap wallpaper = getWallpaperBitmap(context);
            if (wallpaper != null) {
                int wallpaperHeight = wallpaper.getHeight();
                // Crops height rows from the top, at most the whole wallpaper and at least one
                // row. E.g. wallpaper 2000 with height 1800 gives 1800, with 2200 gives 2000.
                int cropHeight = Math.max(1, Math.min(height, wallpaperHeight));
                // Origin 0,0 with full width keeps the top cropHeight rows.
                wallpaper = Bitmap.createBitmap(wallpaper, 0, 0, wallpaper.getWidth(), cropHeight);
                return new BitmapDrawable(context.getResources(), wallpaper);
            } else {
                return new ColorDrawable(Color.TRANSPARENT);
            }
        } catch (SecurityException e) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    /**
     * True only for a live wallpaper other than the vendor one on Android P and later; a static
     * wallpaper gives false.
     */
    public static boolean hasUsableWallpaper(final Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo wInfo = manager.getWallpaperInfo();
        boolean usingLiveWallpaper = wInfo != null;
        if (Utilities.ATLEAST_P && Build.MODEL.contains("ONEPLUS")) {
            ComponentName onePlusLiveWallpaper = ComponentName.unflattenFromString("com.oneplus.wallpaper/.LiveWallpaper");
            if (usingLiveWallpaper && wInfo.getComponent().equals(onePlusLiveWallpaper)) {
                return false;
            }
        }
        return usingLiveWallpaper;
    }

    /**
     * Blur works on a still wallpaper bitmap. A live wallpaper has none, except the one whose
     * image getWallpaperBitmap reads itself, which is exactly what hasUsableWallpaper reports.
     */
    public static boolean isBlurUnsupported(Context context) {
        return hasUsableWallpaper(context);
    }
}
