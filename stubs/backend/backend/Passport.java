/*
 * Part of the backend stand-in: passport stamps. A stamp still to claim (claimed false) is an
 * offer, shown to its owner as a stamp notification; registration makes the welcome offer.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

class Passport {

    static void register(BackendServer server) {
        Passport passport = new Passport(server.store);
        server.on("get_all_stamps", passport::stamps);
        server.on("accept_stamp", passport::accept);
        server.on("add_previous_stamp", passport::addPrevious);
        server.on("delete_stamp", passport::delete);
    }

    private final Store store;
    private final Random random = new Random();

    Passport(Store store) {
        this.store = store;
    }

    /** The passport of login_id: its stamps, its offers (for its owner only) and its name. */
    private Object stamps(Call call) throws Exception {
        Store.User owner = store.user(call.text("login_id"));
        Store.User viewer = call.actor(store, "login_id");
        JSONArray stamps = new JSONArray(), offers = new JSONArray();
        synchronized (store) {
            for (Store.Stamp stamp : store.stamps) {
                if (owner == null || stamp.userId != owner.id) {
                    continue;
                }
                if (stamp.claimed) {
                    stamps.put(new JSONObject().put("id", stamp.id).put("code", stamp.code)
                            .put("visited_date", stamp.visitedDate).put("r_color", stamp.red)
                            .put("g_color", stamp.green).put("b_color", stamp.blue)
                            .put("font_size", stamp.fontSize).put("x_pos", stamp.xPos).put("y_pos", 0).put("z_pos", 0));
                } else if (viewer == owner) {
                    offers.put(new JSONObject().put("id", stamp.id).put("country", stamp.country));
                }
            }
        }
        return new JSONObject().put("stamps", stamps).put("stamp_notifications", offers)
                .put("backpackr", owner == null ? "" : owner.username);
    }

    private Object accept(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        int id = call.integer("stamp_id");
        Store.Stamp offer = null;
        synchronized (store) {
            for (Store.Stamp stamp : store.stamps) {
                if (user != null && stamp.id == id && stamp.userId == user.id && !stamp.claimed) {
                    offer = stamp;
                }
            }
        }
        if (offer == null) {
            return new JSONObject().put("status", false).put("message", "This stamp is no longer on offer");
        }
        if (!call.text("accept").equalsIgnoreCase("Y")) {
            synchronized (store) {
                store.stamps.remove(offer);
            }
            return new JSONObject().put("status", true).put("message", "Stamp declined");
        }
        stampIt(offer, new Date());
        return new JSONObject().put("status", true).put("message", "Stamped! " + offer.country + " is in your passport");
    }

    /** A stamp for a past visit: the country by code, else by its name, and a date. */
    private Object addPrevious(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        String country = call.text("country").trim();
        String code = call.text("code").trim().toUpperCase(Locale.US);
        if (code.isEmpty()) {
            code = countryCode(country);
        }
        Date visited;
        try {
            visited = new SimpleDateFormat("yyyy/M/d", Locale.US).parse(call.text("visited_date"));
        } catch (ParseException e) {
            visited = null;
        }
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "Unknown user");
        } else if (code == null || code.isEmpty()) {
            return new JSONObject().put("status", false).put("message", "Please choose a country from the list");
        } else if (visited == null) {
            return new JSONObject().put("status", false).put("message", "Please enter the date of your visit");
        }
        Store.Stamp stamp = new Store.Stamp();
        stamp.id = store.ids.incrementAndGet();
        stamp.userId = user.id;
        stamp.code = code;
        stamp.country = new Locale("", code).getDisplayCountry(Locale.US);
        synchronized (store) {
            store.stamps.add(stamp);
        }
        stampIt(stamp, visited);
        return new JSONObject().put("status", true).put("message", "Stamp added to your passport");
    }

    private Object delete(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        int id = call.integer("stamp_id");
        boolean removed = false;
        synchronized (store) {
            for (Store.Stamp stamp : store.stamps) {
                if (user != null && stamp.id == id && stamp.userId == user.id && stamp.claimed) {
                    store.stamps.remove(stamp);
                    removed = true;
                    break;
                }
            }
        }
        return new JSONObject().put("status", removed)
                .put("message", removed ? "Stamp deleted" : "This stamp is not in your passport");
    }

    /**
     * Puts the stamp in the passport: an ink colour as fractions below 1 (the app multiplies each by
     * 256), a text size and an offset; then the feed item.
     */
    private void stampIt(Store.Stamp stamp, Date visited) {
        synchronized (store) {
            // the passport lists its stamps in the order they were stamped
            store.stamps.remove(stamp);
            store.stamps.add(stamp);
            stamp.red = ink();
            stamp.green = ink();
            stamp.blue = ink();
            stamp.fontSize = 18 + random.nextInt(8);
            stamp.xPos = random.nextInt(40);
            stamp.visitedDate = Store.format(visited, "MMM dd yyyy");
            stamp.claimed = true;
        }
        Store.Event event = store.event(7, stamp.userId, stamp.userId, stamp.id);
        event.countryCode = stamp.code;
        event.title = stamp.country;
    }

    /** A dark ink channel, two decimals, in [0, 0.7]. */
    private double ink() {
        return random.nextInt(71) / 100.0;
    }

    /** The ISO code of a country's English name, or null. */
    static String countryCode(String name) {
        for (String code : Locale.getISOCountries()) {
            if (new Locale("", code).getDisplayCountry(Locale.US).equalsIgnoreCase(name.trim())) {
                return code;
            }
        }
        return null;
    }
}
