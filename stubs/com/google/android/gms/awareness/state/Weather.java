// Stand-in for com.google.android.gms.awareness.state.Weather (Play services Awareness).
package com.google.android.gms.awareness.state;

/**
 * Weather state of a snapshot.
 */
public interface Weather {
    int FAHRENHEIT = 1;
    int CELSIUS = 2;

    /** The temperature in the given unit. */
    float getTemperature(int unit);

    /** The condition codes, most relevant first. */
    int[] getConditions();
}
