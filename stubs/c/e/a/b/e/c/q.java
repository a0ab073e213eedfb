// Stand-in for the internal implementation of com.google.android.gms.awareness.state.Weather
// (Play services Awareness, kept under the obfuscated name the code uses).
package c.e.a.b.e.c;

import c.e.a.b.b.c.d_2;

/**
 * Weather as the service stores it: a temperature in Celsius and the condition codes.
 */
public final class q implements d_2 {
    /** Temperature in degrees Celsius. */
    public float a;
    /** Condition codes (Weather.CONDITION_*), most relevant first. */
    public int[] e;

    /**
     * Converts a Celsius value into the given unit: 1 is Fahrenheit, 2 is Celsius
     * (Weather.FAHRENHEIT / Weather.CELSIUS).
     */
    public static float a(int unit, float celsius) {
        return unit == 1 ? celsius * 9f / 5f + 32f : celsius;
    }
}
