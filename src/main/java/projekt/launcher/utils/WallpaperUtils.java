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
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import b.f.b.a_2;
import b.p.a.b_2;
import b.p.a.d_2;
import b.p.a.e_2;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.Utilities;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WallpaperUtils {

    public static final Uri wallpaperUri = Uri.parse("content://com.oneplus.wallpaper/image/wallpaper");

    /**
     * Loads the wallpaper off the main thread. Weak references let the views be collected if they
     * go away first.
     */
    public static class LoadwallpaperAsyncTask extends AsyncTask<Void, Void, Drawable> {

        public final WeakReference<View> targetView;
        public final WeakReference<View> placeholderView;
        public final int height;

        public LoadwallpaperAsyncTask(View v, View placeholderView, int height) {
            this.targetView = new WeakReference<>(v);
            this.placeholderView = new WeakReference<>(placeholderView);
            this.height = height;
        }

        @Override
        public Drawable doInBackground(Void... v) {
            View targetView = this.targetView.get();
            // The view only supplies a Context; once it is collected, nothing is loaded.
            return targetView != null ? getWallpaperDrawable(targetView.getContext(), height) : null;
        }

        @Override
        public void onPostExecute(Drawable drawable) {
            View targetView = this.targetView.get();
            View placeholderView = this.placeholderView.get();
            // With no drawable, the placeholder stays visible and the background is unchanged.
            if (targetView != null && drawable != null) {
                if (placeholderView != null)
                    placeholderView.setVisibility(View.GONE);
                targetView.setBackground(drawable);
            }
        }
    }

    /**
     * Returns colors ordered by swatch value d, or an empty array when there are no swatches.
     */
    public static int[] getPaletteColors(Context context) {
        List<d_2.Swatch> swatchList = new ArrayList<>();

        d_2 palette = null;
        Bitmap wallpaperBitmap = getWallpaperBitmap(context);
        if (wallpaperBitmap != null && !wallpaperBitmap.isRecycled()) {
            d_2.Builder builder = d_2.a(wallpaperBitmap);
            Bitmap bitmap = builder.b_3;
            List<d_2.Swatch> swatches;
            if (bitmap != null) {
                // Scale the bitmap down to the builder's resize area or maximum dimension
                double scaleRatio = -1.0;
                // An area limit takes precedence over a maximum dimension, and scaling is only
                // ever downward. E.g. 1000x800 with e = 100000 gives sqrt(0.125) ≈ 0.354 and a
                // 354x283 bitmap.
                if (builder.e > 0) {
                    int area = bitmap.getWidth() * bitmap.getHeight();
                    if (area > builder.e) {
                        scaleRatio = Math.sqrt((double) builder.e / area);
                    }
                } else if (builder.f > 0) {
                    int maxDimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
                    if (maxDimension > builder.f) {
                        // E.g. a largest side of 2000 with f = 500 gives 0.25.
                        scaleRatio = (double) builder.f / maxDimension;
                    }
                }
                if (scaleRatio > 0.0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int) Math.ceil(bitmap.getWidth() * scaleRatio),
                            (int) Math.ceil(bitmap.getHeight() * scaleRatio), false);
                }

                // Scale the region to the scaled bitmap
                Rect region = builder.h;
                // region is the same Rect as builder.h, so it is rescaled in place. Left and top
                // are floored; right and bottom are ceiled and clamped to the scaled bitmap.
                if (bitmap != builder.b_3 && region != null) {
                    double regionScale = (double) bitmap.getWidth() / builder.b_3.getWidth();
                    region.left = (int) Math.floor(region.left * regionScale);
                    region.top = (int) Math.floor(region.top * regionScale);
                    region.right = Math.min((int) Math.ceil(region.right * regionScale), bitmap.getWidth());
                    region.bottom = Math.min((int) Math.ceil(region.bottom * regionScale), bitmap.getHeight());
                }

                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                // Uses the already rescaled coordinates from above.
                if (builder.h != null) {
                    // Keep only the pixels inside the region
                    int regionWidth = builder.h.width();
                    int regionHeight = builder.h.height();
                    int[] regionPixels = new int[regionWidth * regionHeight];
                    for (int row = 0; row < regionHeight; row++) {
                        // Pixels are row-major with stride width, so each region row starts at
                        // (top + row) * width + left.
                        System.arraycopy(pixels, (builder.h.top + row) * width + builder.h.left,
                                regionPixels, row * regionWidth, regionWidth);
                    }
                    pixels = regionPixels;
                }

                d_2.Filter[] filters;
                if (builder.g.isEmpty()) {
                    // An empty filter list is passed as null.
                    filters = null;
                } else {
                    filters = (d_2.Filter[]) builder.g.toArray(new d_2.Filter[builder.g.size()]);
                }
                b_2 quantizer = new b_2(pixels, builder.d, filters);
                // Only the scaled copy is recycled; the bitmap from getWallpaperBitmap is left
                // alone.
                if (bitmap != builder.b_3) {
                    bitmap.recycle();
                }
                swatches = quantizer.d;
            } else {
                // Without a bitmap, swatches must already be set on the builder.
                swatches = builder.a;
                if (swatches == null) {
                    throw new AssertionError();
                }
            }
            palette = new d_2(swatches, builder.c);

            // Pick the best matching swatch for every target
            int targetCount = palette.c.size();
            for (int i = 0; i < targetCount; i++) {
                e_2 target = palette.c.get(i);

                // Normalize the target's weights
                float weightSum = 0.0F;
                // Only positive weights are summed and divided, and others are left as is. E.g. 2,
                // 1, 1 become 0.5, 0.25, 0.25. A zero sum skips the division.
                for (int j = 0; j < target.i.length; j++) {
                    float weight = target.i[j];
                    if (weight > 0.0F) {
                        weightSum += weight;
                    }
                }
                if (weightSum != 0.0F) {
                    for (int j = 0; j < target.i.length; j++) {
                        if (target.i[j] > 0.0F) {
                            target.i[j] /= weightSum;
                        }
                    }
                }

                int swatchCount = palette.b_3.size();
                d_2.Swatch bestSwatch = null;
                float bestScore = 0.0F;
                for (int j = 0; j < swatchCount; j++) {
                    d_2.Swatch swatch = palette.b_3.get(j);
                    float[] hsl = swatch.b();
                    // The swatch must lie within g[0]..g[2] saturation and h[0]..h[2] lightness,
                    // and its d must not already be taken in palette.e.
                    boolean matches = hsl[1] >= target.g[0] && hsl[1] <= target.g[2]
                            && hsl[2] >= target.h[0] && hsl[2] <= target.h[2]
                            && !palette.e.get(swatch.d);
                    if (matches) {
                        float[] swatchHsl = swatch.b();
                        // Falls back to 1 when palette.f is null, so the population ratio never
                        // divides by zero.
                        int maxPopulation = palette.f != null ? palette.f.e : 1;
                        float saturationScore = target.c() > 0.0F
                                ? (1.0F - Math.abs(swatchHsl[1] - target.g[1])) * target.c() : 0.0F;
                        float lightnessScore = target.a() > 0.0F
                                ? (1.0F - Math.abs(swatchHsl[2] - target.h[1])) * target.a() : 0.0F;
                        float populationScore = target.b() > 0.0F
                                ? target.b() * ((float) swatch.e / maxPopulation) : 0.0F;
                        float score = saturationScore + lightnessScore + populationScore;
                        // The first match is taken even at score 0, and ties keep the earlier
                        // swatch.
                        if (bestSwatch == null || score > bestScore) {
                            bestScore = score;
                            bestSwatch = swatch;
                        }
                    }
                }
                // When target.j is set, the pick is recorded so later targets in this loop skip
                // it.
                if (bestSwatch != null && target.j) {
                    palette.e.append(bestSwatch.d, true);
                }
                // Stores null when no swatch matched.
                palette.d.put(target, bestSwatch);
            }
            // Exclusions only apply within this pass over the targets.
            palette.e.clear();
        }

        if (palette != null) {
            swatchList.addAll(Collections.unmodifiableList(palette.b_3));
        }

        Collections.sort(swatchList, (swatch, t1) -> Integer.compare(swatch.d, t1.d));

        // One slot longer than the list. Slot 0 is white, slots 1..n-1 take the sorted swatch d at
        // the same index, and the last slot stays 0.
        int[] colorInts = new int[swatchList.isEmpty() ? 0 : swatchList.size() + 1];
        for (int i = 0; i < swatchList.size(); i++) {
            if (i == 0)
                colorInts[i] = Color.WHITE;
            else
                colorInts[i] = swatchList.get(i).d;
        }
        return colorInts;
    }

    public static Bitmap getWallpaperBitmap(Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo wInfo = manager.getWallpaperInfo();
        // A live wallpaper yields its thumbnail, and a static one yields the current drawable.
        boolean usingLiveWallpaper = wInfo != null;
        Drawable drawable = usingLiveWallpaper
                ? wInfo.loadThumbnail(context.getPackageManager()) : manager.getDrawable();
        Bitmap bitmap = IconsHandler.drawableToBitmap(drawable);
        // Fallback only on that device model running P or later, and only while its own live
        // wallpaper component is active.
        if (bitmap == null && Utilities.ATLEAST_P && Build.MODEL.contains("ONEPLUS")) {
            ComponentName lockComp = ComponentName.unflattenFromString("com.oneplus.wallpaper/.LiveWallpaper");
            if (usingLiveWallpaper && wInfo.getComponent().equals(lockComp)) {
                // Any failure here leaves bitmap null.
                try (InputStream in = context.getContentResolver().openInputStream(wallpaperUri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception ignored) {
                }
            }
        }
        return bitmap;
    }

    public static boolean hasStoragePermission() {
        // Checks against the launcher's app context rather than the caller's.
        final int status = a_2.a(LauncherAppState.INSTANCE.mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return status == PackageManager.PERMISSION_GRANTED;
    }

    public static Drawable getWallpaperDrawable(Context context, int height) {
        try {
            Bitmap wallpaper = getWallpaperBitmap(context);
            if (wallpaper != null) {
                int wallpaperHeight = wallpaper.getHeight();
                // Crops from the top, shortened by however far height differs from the
                // wallpaper's. E.g. wallpaper 2000 with height 1800 or 2200 both give 1800.
                int cropHeight = wallpaperHeight - Math.abs(height - wallpaperHeight);
                wallpaper = Bitmap.createBitmap(wallpaper, 0, 0, wallpaper.getWidth(), cropHeight);
                return new BitmapDrawable(context.getResources(), wallpaper);
            } else {
                return new ColorDrawable(Color.TRANSPARENT);
            }
        } catch (SecurityException e) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
    }

    public static boolean hasUsableWallpaper(final Context context) {
        WallpaperManager manager = WallpaperManager.getInstance(context);
        WallpaperInfo wInfo = manager.getWallpaperInfo();
        boolean usingLiveWallpaper = wInfo != null;
        // That model's own live wallpaper does not count; otherwise true only for a live
        // wallpaper.
        if (Utilities.ATLEAST_P && Build.MODEL.contains("ONEPLUS")) {
            ComponentName lockComp = ComponentName.unflattenFromString("com.oneplus.wallpaper/.LiveWallpaper");
            if (usingLiveWallpaper && wInfo.getComponent().equals(lockComp)) {
                return false;
            }
        }
        return usingLiveWallpaper;
    }
}
