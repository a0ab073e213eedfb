// Stand-in for com.google.android.gms.awareness.snapshot.WeatherResponse (Play services Awareness,
// kept under the obfuscated name the code uses).
package c.e.a.b.b.b;

import c.e.a.b.b.c.d_2;

/**
 * Result of a weather snapshot.
 */
public final class a_2 {
    private final d_2 weather;

    public a_2(d_2 weather) {
        this.weather = weather;
    }

    /** WeatherResponse.getWeather(). */
    public d_2 a() {
        return weather;
    }
}
