/*
 * Static arithmetic helpers for the views; the private constructor keeps the class from being
 * instantiated.
 */
package projekt.launcher.utils;

/**
 * Shared arithmetic of the views.
 */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * base plus the span from start to end scaled by fraction. The scrim passes (1, s, t, s), which
     * moves from s to 1 as t goes from 0 to 1.
     */
    public static float interpolate(float end, float start, float fraction, float base) {
        // Example: (1, 0.2, 0.5, 0.2) gives 0.8 × 0.5 + 0.2 = 0.6.
        return (end - start) * fraction + base;
    }
}
