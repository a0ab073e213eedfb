/*
 * Stand-in for the OpenWeatherMap service, which cannot be reached here: a small HTTP server on
 * this machine's loopback that answers the current-weather request
 * (GET <base>weather?q=place[&units=imperial]) from the data file current-weather.json
 * beside this file. Runs and tests start it and point the app's pref_weather_owm_url at it.
 */
package openweathermap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The places of the data file, each with its conditions and its temperature in Kelvin. */
public class WeatherServer {
    public static final String DATA_FILE = "stubs/openweathermap/current-weather.json";

    private final HttpServer server;
    private final JsonArray places;

    private WeatherServer(HttpServer server, JsonArray places) {
        this.server = server;
        this.places = places;
    }

    /** Starts on a free loopback port, reading the data file (relative to the project). */
    public static WeatherServer start() throws IOException {
        JsonArray places;
        try (Reader reader = new FileReader(DATA_FILE)) {
            places = new JsonParser().parse(reader).getAsJsonArray();
        }
        HttpServer http = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        WeatherServer weather = new WeatherServer(http, places);
        http.createContext("/weather", weather::answer);
        http.start();
        return weather;
    }

    /** The base URL the app's setting takes, ending with a slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // No appid key is needed, so any request is answered, where OpenWeatherMap answers 401
        // without a valid key.
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String place = query.get("q");
        JsonObject body = find(place);
        int status = body == null ? 404 : 200;
        if (body == null) {
            body = error("404", "city not found");
        } else {
            convert(body, query.get("units"));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The place's entry, copied; "Name" or "Name,CC" matches by name, the country is not checked. */
    private JsonObject find(String place) {
        // The country after the comma is ignored, so "Paris,US" finds the data file's Paris, while
        // OpenWeatherMap matches the country code too.
        String name = place.split(",")[0].trim();
        for (JsonElement element : places) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("name").getAsString().equalsIgnoreCase(name)) {
                JsonObject answer = entry.deepCopy();
                answer.addProperty("cod", 200);
                return answer;
            }
        }
        return null;
    }

    /** The service answers Kelvin unless imperial (Fahrenheit) is asked for. */
    private static void convert(JsonObject answer, String units) {
        JsonObject main = answer.getAsJsonObject("main");
        double kelvin = main.get("temp").getAsDouble();
        // units=metric is not converted and stays Kelvin, where OpenWeatherMap answers Celsius.
        // Only imperial is converted, so 293.15 K gives (20 × 9 / 5 + 32) = 68.0.
        if ("imperial".equals(units)) {
            main.addProperty("temp", Math.round(((kelvin - 273.15) * 9 / 5 + 32) * 100) / 100.0);
        }
    }

    private static JsonObject error(String code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("cod", code);
        error.addProperty("message", message);
        return error;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
