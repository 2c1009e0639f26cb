/*
 * Part of the backend stand-in: exclusives, the offers of bars, hostels, tours and the like near
 * the traveller. The offers are a small data set it ships (stubs/backend/exclusives.txt).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Exclusives {

    /** Offers farther than this (km) from the given position are not listed. */
    static final double RADIUS_KM = 100;
    static final int PAGE_SIZE = 10;

    static class Offer {
        int id, category;
        String title, offerType, offerTitle, offerPercentage;
        double lat, lon;
    }

    static void register(BackendServer server) {
        Exclusives exclusives = new Exclusives(server.store);
        server.on("get_exclusives_list", exclusives::list);
        server.on("get_exclusive_detail", exclusives::detail);
    }

    private final Store store;
    final List<Offer> offers = new ArrayList<>();

    Exclusives(Store store) {
        this.store = store;
        for (String[] fields : Places.dataFile("exclusives.txt")) {
            Offer offer = new Offer();
            offer.id = Integer.parseInt(fields[0].trim());
            offer.category = Integer.parseInt(fields[1].trim());
            offer.title = fields[2];
            offer.offerType = fields[3];
            offer.offerTitle = fields[4];
            offer.offerPercentage = fields[5].trim();
            offer.lat = Double.parseDouble(fields[6]);
            offer.lon = Double.parseDouble(fields[7]);
            offers.add(offer);
        }
    }

    /** A page of the offers of a category ("0" = all) within reach of the position, nearest first. */
    private Object list(Call call) throws Exception {
        double lat = call.number("current_lat"), lon = call.number("current_lon");
        int category = call.integer("category"), page = call.integer("page_no");
        List<Offer> near = new ArrayList<>();
        for (Offer offer : offers) {
            if ((category == 0 || offer.category == category)
                    && Places.distanceKm(lat, lon, offer.lat, offer.lon) <= RADIUS_KM) {
                near.add(offer);
            }
        }
        near.sort(Comparator.comparingDouble(offer -> Places.distanceKm(lat, lon, offer.lat, offer.lon)));
        JSONArray items = new JSONArray();
        for (int i = page * PAGE_SIZE; i >= 0 && i < near.size() && i < (page + 1) * PAGE_SIZE; i++) {
            items.put(item(near.get(i), lat, lon));
        }
        return new JSONObject().put("status", items.length() > 0).put("exclusives", items)
                .put("message", items.length() > 0 ? "Success" : "No exclusives found");
    }

    private Object detail(Call call) throws Exception {
        int id = call.integer("excl_id");
        for (Offer offer : offers) {
            if (offer.id == id) {
                return new JSONObject().put("status", true)
                        .put("exclusive", item(offer, call.number("current_lat"), call.number("current_lon")));
            }
        }
        return new JSONObject().put("status", false).put("message", "This exclusive is no longer available");
    }

    private JSONObject item(Offer offer, double lat, double lon) throws Exception {
        return new JSONObject().put("excl_id", offer.id).put("excl_category", offer.category)
                .put("offer_id", "OF" + offer.id).put("title", offer.title)
                .put("image", store.base + "/flags/exclusive-" + offer.id + ".png")
                .put("offer_type", offer.offerType).put("offer_title", offer.offerTitle)
                .put("offer_percentage", offer.offerPercentage.isEmpty() ? JSONObject.NULL : offer.offerPercentage)
                .put("distance", String.format(Locale.US, "%.2f", Places.distanceKm(lat, lon, offer.lat, offer.lon)))
                .put("lat", String.valueOf(offer.lat)).put("lon", String.valueOf(offer.lon));
    }
}
