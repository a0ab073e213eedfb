// Stand-in for com.google.android.gms.awareness.snapshot.WeatherResponse (Play services Awareness).
package com.google.android.gms.awareness.snapshot;

import com.google.android.gms.awareness.state.Weather;

/**
 * Result of a weather snapshot.
 */
public final class WeatherResponse {
    private final Weather weather;

    public WeatherResponse(Weather weather) {
        this.weather = weather;
    }

    public Weather getWeather() {
        return weather;
    }
}
