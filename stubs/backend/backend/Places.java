/*
 * Stand-in for the Google web APIs the app calls directly (Places autocomplete, Place details,
 * Geocoding), which can't be reached here: answers from a small list of places it ships.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Places {

    /** One place of stubs/backend/places.txt. */
    public static class Place {
        public String description, placeId, countryCode;
        public double lat, lng;

        public String city() {
            return description.split(",")[0].trim();
        }
    }

    public static final List<Place> PLACES = new ArrayList<>();

    static {
        for (String[] fields : dataFile("places.txt")) {
            Place place = new Place();
            place.description = fields[0];
            place.placeId = fields[1];
            place.lat = Double.parseDouble(fields[2]);
            place.lng = Double.parseDouble(fields[3]);
            place.countryCode = fields[4];
            PLACES.add(place);
        }
    }

    /** The reply body for a GET under /google/, or null for an unknown path. */
    static byte[] answer(URI uri) throws Exception {
        // Only the path and the input, placeid and address parameters are read, so a missing or
        // wrong key is never checked, while the Google web services answer such a request with
        // REQUEST_DENIED.
        Map<String, String> query = query(uri.getRawQuery());
        String path = uri.getPath().substring("/google".length());
        JSONObject reply;
        if (path.equals("/maps/api/place/autocomplete/json")) {
            reply = autocomplete(query.getOrDefault("input", ""));
        } else if (path.equals("/maps/api/place/details/json")) {
            reply = details(query.getOrDefault("placeid", ""));
        } else if (path.equals("/maps/api/geocode/json")) {
            reply = geocode(query.getOrDefault("address", ""));
        } else {
            return null;
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Places whose description has a word starting with the input (at most five). */
    private static JSONObject autocomplete(String input) throws Exception {
        String typed = input.trim().toLowerCase(Locale.US);
        JSONArray predictions = new JSONArray();
        // Predictions come only from the shipped list, and each holds just a description and a
        // place_id, without Google's terms or structured_formatting.
        for (Place place : PLACES) {
            String text = place.description.toLowerCase(Locale.US);
            if (!typed.isEmpty() && predictions.length() < 5
                    && (text.startsWith(typed) || text.contains(" " + typed) || text.contains("," + typed))) {
                predictions.put(new JSONObject().put("description", place.description).put("place_id", place.placeId));
            }
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static JSONObject details(String placeId) throws Exception {
        for (Place place : PLACES) {
            if (place.placeId.equals(placeId)) {
                // The name is the text before the first comma, while Google's details give the
                // place's own name and many more fields.
                return new JSONObject().put("status", "OK").put("result", result(place).put("name", place.city()));
            }
        }
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /** The place named by the address: the same description, else the same city. */
    private static JSONObject geocode(String address) throws Exception {
        // At most one result comes back, found only by exact description or first part, while
        // Google's geocoder parses free-form addresses and may give several.
        Place found = find(address);
        JSONArray results = new JSONArray();
        if (found != null) {
            results.put(result(found));
        }
        return new JSONObject().put("results", results).put("status", found != null ? "OK" : "ZERO_RESULTS");
    }

    static Place find(String address) {
        String wanted = address.trim();
        for (Place place : PLACES) {
            if (place.description.equalsIgnoreCase(wanted)) {
                return place;
            }
        }
        String city = wanted.split(",")[0].trim();
        for (Place place : PLACES) {
            if (place.city().equalsIgnoreCase(city)) {
                return place;
            }
        }
        return null;
    }

    private static JSONObject result(Place place) throws Exception {
        return new JSONObject().put("formatted_address", place.description).put("place_id", place.placeId)
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", place.lat).put("lng", place.lng)));
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    values.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The rows of a data file the stand-in ships beside its sources (stubs/backend/NAME), fields
     * split at '|'; blank lines and lines starting with '#' are skipped.
     */
    static List<String[]> dataFile(String name) {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir.getParentFile() != null && !new File(dir, "stubs/backend/" + name).isFile()) {
            dir = dir.getParentFile();
        }
        List<String[]> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(dir, "stubs/backend/" + name).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("The backend stand-in's data file is missing: stubs/backend/" + name, e);
        }
        return rows;
    }
}
