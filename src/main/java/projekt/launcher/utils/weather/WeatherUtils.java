/*
 * Maps a weather condition code to a drawable resource for the smartspace weather block. The
 * Awareness snapshot's condition and the result of OpenWeatherMapApi.getWeatherDrawable both
 * arrive as these same integer constants. getWeatherIcon then resolves the matching drawable
 * through the given context.
 */
package projekt.launcher.utils.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import projekt.launcher.R;

/**
 * Weather icons for the smartspace. Both providers end here: Awareness gives its condition
 * directly, and OpenWeatherMapApi turns its condition id into the same conditions.
 */
public final class WeatherUtils {

    /** The Awareness Weather.CONDITION_* values, which the snapshot reports. */
    public static final int CONDITION_UNKNOWN = 0;
    /**
     * Changing a value breaks the Awareness path, which passes its number unconverted;
     * OpenWeatherMapApi refers to the names, so it follows any change automatically.
     */
    public static final int CONDITION_CLEAR = 1;
    public static final int CONDITION_CLOUDY = 2;
    public static final int CONDITION_FOGGY = 3;
    public static final int CONDITION_HAZY = 4;
    public static final int CONDITION_ICY = 5;
    public static final int CONDITION_RAINY = 6;
    public static final int CONDITION_SNOWY = 7;
    public static final int CONDITION_STORMY = 8;
    public static final int CONDITION_WINDY = 9;

    private WeatherUtils() {
    }

    /**
     * Returns the icon of an Awareness weather condition; an unknown condition gets the unknown
     * icon, so the weather block never shows an empty image.
     */
    public static Drawable getWeatherIcon(Context context, int condition) {
        int icon;
        // Each case label must be a compile-time constant of this class; CONDITION_UNKNOWN and any
        // out-of-range number share the default branch.
        switch (condition) {
            case CONDITION_CLEAR:
                icon = R.drawable.weather_clear;
                break;
            case CONDITION_CLOUDY:
                icon = R.drawable.weather_cloudy;
                break;
            case CONDITION_FOGGY:
                icon = R.drawable.weather_foggy;
                break;
            case CONDITION_HAZY:
                icon = R.drawable.weather_hazy;
                break;
            case CONDITION_ICY:
                icon = R.drawable.weather_icy;
                break;
            case CONDITION_RAINY:
                icon = R.drawable.weather_rainy;
                break;
            case CONDITION_SNOWY:
                icon = R.drawable.weather_snowy;
                break;
            case CONDITION_STORMY:
                icon = R.drawable.weather_stormy;
                break;
            case CONDITION_WINDY:
                icon = R.drawable.weather_windy;
                break;
            default:
                icon = R.drawable.weather_unknown;
                break;
        }
        // The drawable is loaded through the caller's context, so it is styled with that context's
        // theme.
        return context.getDrawable(icon);
    }
}
