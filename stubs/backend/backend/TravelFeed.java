/*
 * Part of the backend stand-in: the travel feed (FRIENDS, WORLD and YOU tabs), and the items the
 * server makes itself when a user's position arrives: friends nearby and exclusives nearby.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.function.Predicate;

class TravelFeed {

    /** A friend within this distance (km) of a user's new position is nearby. */
    static final double FRIEND_KM = 5;
    /** An exclusive within this distance (km) of a user's new position is nearby. */
    static final double EXCLUSIVE_KM = 1;
    /** A nearby item for the same pair is not made again within this time. */
    static final long QUIET_MS = 60 * 60 * 1000;

    private static List<Exclusives.Offer> offers;

    static void register(BackendServer server) {
        TravelFeed travelFeed = new TravelFeed(server.store);
        server.on("travel_feed", travelFeed::travelFeed);
    }

    private final Store store;
    private final Feed feed;

    TravelFeed(Store store) {
        this.store = store;
        this.feed = new Feed(store);
    }

    /** What others can see: everything but the nearby items, which are for one user. */
    private static boolean shared(Store.Event event) {
        return event.type != 5 && event.type != 6;
    }

    /**
     * Type "1": what the viewer's friends did; "2": what everyone did; "3": what concerns the
     * viewer: others' likes and comments on their posts and comments, friends nearby, exclusives
     * nearby, their requests accepted, points they earned.
     */
    private Object travelFeed(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        if (viewer == null) {
            return new JSONObject().put("status", false).put("message", "No such user");
        }
        int me = viewer.id;
        Predicate<Store.Event> test;
        switch (call.text("type").trim()) {
            case "1":
                test = e -> shared(e) && e.actor != me && store.friends(me, e.actor);
                break;
            case "2":
                test = TravelFeed::shared;
                break;
            case "3":
                test = e -> e.owner == me && (e.actor == me ? e.type == 6 || e.type == 11
                        : e.type >= 2 && e.type <= 5 || e.type == 9);
                break;
            default:
                return new JSONObject().put("status", false).put("message", "Unknown feed");
        }
        return new JSONObject().put("status", true)
                .put("feed", feed.page(me, Math.max(0, call.integer("page")), test));
    }

    /**
     * A user's new position (Accounts' update_location): each friend within reach and the user
     * learn that the other is near, and the user learns of the exclusives near them in the
     * categories they chose.
     */
    static void moved(Store store, Store.User user) {
        double lat, lng;
        try {
            lat = Double.parseDouble(user.lat);
            lng = Double.parseDouble(user.lng);
        } catch (NumberFormatException e) {
            return;
        }
        if (lat == 0 && lng == 0) {
            return;
        }
        synchronized (store) {
            for (Store.User other : store.users.values()) {
                if (other.id != user.id && store.friends(user.id, other.id)
                        && within(other, lat, lng, FRIEND_KM)) {
                    announce(store, 5, user.id, other.id, user.id);
                    announce(store, 5, other.id, user.id, other.id);
                }
            }
            String chosen = "," + user.settings.getOrDefault("exclusives", "").replaceAll("[^0-9]+", ",") + ",";
            for (Exclusives.Offer offer : offers(store)) {
                if (chosen.contains("," + offer.category + ",")
                        && Places.distanceKm(lat, lng, offer.lat, offer.lon) <= EXCLUSIVE_KM) {
                    Store.Event event = announce(store, 6, user.id, user.id, offer.id);
                    if (event != null) {
                        event.title = offer.title;
                        event.points = offer.category;
                    }
                }
            }
        }
    }

    private static boolean within(Store.User user, double lat, double lng, double km) {
        try {
            double userLat = Double.parseDouble(user.lat), userLng = Double.parseDouble(user.lng);
            return (userLat != 0 || userLng != 0) && Places.distanceKm(lat, lng, userLat, userLng) <= km;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Records an event, unless the same one was recorded within QUIET_MS; null then. */
    private static Store.Event announce(Store store, int type, int actor, int owner, int aboutId) {
        long now = System.currentTimeMillis();
        for (Store.Event event : store.events) {
            if (event.type == type && event.actor == actor && event.owner == owner && event.aboutId == aboutId
                    && now - event.date.getTime() < QUIET_MS) {
                return null;
            }
        }
        return store.event(type, actor, owner, aboutId);
    }

    private static synchronized List<Exclusives.Offer> offers(Store store) {
        if (offers == null) {
            offers = new Exclusives(store).offers;
        }
        return offers;
    }
}
