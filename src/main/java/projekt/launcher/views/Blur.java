/*
 * Box-blurs a bitmap's pixels in place. blur converts the strength setting to a pixel radius and
 * copies the pixels out. It then runs three horizontal-then-vertical boxBlur passes, which
 * alternate between two arrays, and writes the result back. boxBlur keeps a running sum per
 * channel along each line, so each pixel costs the same whatever the radius.
 */
package projekt.launcher.views;

import android.content.Context;
import android.graphics.Bitmap;

/** Blurs a wallpaper in place, for the dock's frosted background. */
public final class Blur {
    /** A box blur run this often is close to a Gaussian one. */
    private static final int PASSES = 3;

    private Blur() {
    }

    /**
     * Blurs the whole of a mutable bitmap. Strength is the setting's 0-100; 100 blurs with a
     * radius of 25dp, 0 leaves the bitmap as it is.
     */
    public static void blur(Context context, Bitmap bitmap, int strength) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: strength 40 at density 2.75 gives 27.5, rounded to 28 px; strength 1 at density
        // 1 gives 0, so the bitmap is returned unchanged.
        int radius = Math.round(strength * 0.25f * density);
        if (radius <= 0) return;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Two full-size int buffers are allocated on every call.
        int[] pixels = new int[width * height];
        int[] temp = new int[pixels.length];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            // Rows into temp, then columns back into pixels.
            boxBlur(pixels, temp, width, height, 1, width, radius);
            // Swapping length with lines and step with lineStep turns rows into columns: pixels in
            // a column are width apart, and neighbouring columns are 1 apart.
            boxBlur(temp, pixels, height, width, width, 1, radius);
        }
        // setPixels needs a mutable bitmap; an immutable one throws IllegalStateException.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel of the lines with its neighbours up to radius away along the line;
     * edge pixels are repeated past the ends. step is the distance between neighbours in the
     * array, lineStep the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep,
            int radius) {
        // Every sum always holds exactly window samples, since clamping repeats edge pixels
        // instead of dropping them, so dividing by window is right even at the ends.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sums with the window around index 0; clamp repeats in[start] for the
            // negative indices.
            for (int i = -radius; i <= radius; i++) {
                int c = in[start + clamp(i, length) * step];
                // The unsigned shift keeps alpha in 0-255 without a mask; the colour channels are
                // masked instead.
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16
                        | (g / window) << 8 | (b / window);
                // Slides the window one step after each write: it adds the pixel entering at
                // i+radius+1 and drops the one leaving at i-radius. Example with radius 1 on
                // channel values 0, 30, 60: the sums 30, 90, 150 give 10, 30, 50.
                int added = in[start + clamp(i + radius + 1, length) * step];
                int removed = in[start + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int i, int length) {
        return Math.max(0, Math.min(i, length - 1));
    }
}
