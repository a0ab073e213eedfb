/*
 * Fetches the current weather for a place name from an OpenWeatherMap-style service, and maps that
 * service's numeric condition ids onto the shared condition constants of WeatherUtils, which picks
 * the icon. On every call, fetchWeather reads the base address and the temperature unit from the
 * app's shared preferences and builds a Retrofit client. It then runs the single WeatherService
 * request synchronously and returns the reply as an org.json object. getWeatherDrawable is
 * independent of the fetch: it takes an id already read from such a reply.
 */
package projekt.launcher.utils.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.google.gson.JsonObject;

import org.json.JSONObject;

import projekt.launcher.App;
import projekt.launcher.fragments.layout.WidgetFragment;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The OpenWeatherMap weather provider of the smartspace: the current weather at the place the user
 * typed in pref_weather_owm_location. The service's address is the setting pref_weather_owm_url;
 * it defaults to the real API.
 */
public final class OpenWeatherMapApi {

    /**
     * Preference key whose stored value replaces DEFAULT_BASE_URL; Retrofit needs the address to
     * end with a slash, otherwise building the client throws and fetchWeather returns null.
     */
    public static final String PREF_BASE_URL = "pref_weather_owm_url";
    public static final String DEFAULT_BASE_URL = "https://api.openweathermap.org/data/2.5/";
    /** The API key sent with each request. */
    public static final String API_KEY = "openweathermap-api-key";

    /** The one request the smartspace makes: current weather by place name. */
    public interface WeatherService {
        /**
         * Relative path joined onto the base address; the three parameters become the q, units and
         * appid query values.
         */
        @GET("weather")
        Call<JsonObject> getCurrentWeather(@Query("q") String location,
                                           @Query("units") String units,
                                           @Query("appid") String apiKey);
    }

    private OpenWeatherMapApi() {
    }

    /**
     * Blocks on the network, so callers run it off the UI thread. Returns the "current weather"
     * object, or null for an empty location or any failure (unknown place, no network).
     * Fahrenheit is asked for in imperial units; otherwise no units are sent and the temperature
     * comes in Kelvin, which the smartspace turns into Celsius.
     */
    public static JSONObject fetchWeather(String location) {
        if (TextUtils.isEmpty(location)) return null;
        try {
            SharedPreferences prefs = App.getPrefs();
            // The setting falls back to WidgetFragment's unit; any value other than use_fahrenheit
            // leaves units null, and Retrofit leaves out a query parameter whose value is null.
            String units = "use_fahrenheit".equals(prefs.getString("pref_temperature_unit",
                    WidgetFragment.getTemperatureUnit())) ? "imperial" : null;
            // The client is rebuilt on every call, so a changed base address takes effect on the
            // next fetch.
            Response<JsonObject> response = new Retrofit.Builder()
                    .baseUrl(prefs.getString(PREF_BASE_URL, DEFAULT_BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(WeatherService.class)
                    .getCurrentWeather(location, units, API_KEY)
                    .execute();
            // An HTTP error status, such as an unknown place, and an empty body both end as null,
            // the same as a thrown exception.
            if (!response.isSuccessful() || response.body() == null) return null;
            // The smartspace reads the answer with org.json.
            return new JSONObject(response.body().toString());
        } catch (Exception e) {
            // Catches network errors, a malformed base address and JSON parse failures alike, so
            // the caller cannot tell them apart.
            return null;
        }
    }

    /**
     * Returns the icon of an OpenWeatherMap condition id (2xx thunderstorm, 3xx drizzle, 5xx rain,
     * 6xx snow, 7xx atmosphere, 800 clear, 80x clouds), using the Awareness provider's icons.
     */
    public static Drawable getWeatherDrawable(Context context, int weatherId) {
        int condition;
        // Branch order matters: single ids are tested before the range that contains them. For
        // example, 741 becomes foggy but 721 becomes hazy.
        if (weatherId >= 200 && weatherId < 300) {
            condition = WeatherUtils.CONDITION_STORMY;
        } else if (weatherId == 511) {
            // Freezing rain.
            condition = WeatherUtils.CONDITION_ICY;
        } else if (weatherId >= 300 && weatherId < 600) {
            // 511 was taken above, so it stays icy; every other id from 300 to 599, the 4xx ids
            // included, becomes rainy.
            condition = WeatherUtils.CONDITION_RAINY;
        } else if (weatherId >= 600 && weatherId < 700) {
            condition = WeatherUtils.CONDITION_SNOWY;
        } else if (weatherId == 701 || weatherId == 741) {
            // Mist and fog.
            condition = WeatherUtils.CONDITION_FOGGY;
        } else if (weatherId == 771 || weatherId == 781) {
            // Squalls and tornadoes.
            condition = WeatherUtils.CONDITION_WINDY;
        } else if (weatherId >= 700 && weatherId < 800) {
            // Smoke, haze, dust, sand and ash.
            condition = WeatherUtils.CONDITION_HAZY;
        } else if (weatherId == 800) {
            condition = WeatherUtils.CONDITION_CLEAR;
        } else if (weatherId > 800 && weatherId < 900) {
            // Example: 804 becomes cloudy.
            condition = WeatherUtils.CONDITION_CLOUDY;
        } else {
            // Ids of 900 and above, below 200, or negative all land here.
            condition = WeatherUtils.CONDITION_UNKNOWN;
        }
        // Both providers end in the same icon lookup.
        return WeatherUtils.getWeatherIcon(context, condition);
    }
}
