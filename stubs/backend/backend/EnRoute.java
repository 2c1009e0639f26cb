/*
 * Part of the backend stand-in: trips (en route). A trip runs from its start date to its end date;
 * an empty end date is an open end. Travellers meet when their trips are near one place and their
 * date ranges overlap.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class EnRoute {

    /** How far from the explored place (km) a trip still counts as going there. */
    static final double RADIUS_KM = 50;
    /** The display text of an open end, which the app shows as "undecided". */
    static final String OPEN_END = "Jan 01 1970";

    static void register(BackendServer server) {
        EnRoute enRoute = new EnRoute(server.store);
        server.on("add_my_trip", enRoute::addTrip);
        server.on("get_my_trip", enRoute::myTrips);
        server.on("explore_trips", enRoute::explore);
    }

    private final Store store;

    EnRoute(Store store) {
        this.store = store;
    }

    /**
     * The range [start, end] of two dates given in either order; an empty one is open (null). A
     * single date is the start, with an open end.
     */
    static Date[] range(String first, String second) {
        Date a = parse(first), b = parse(second);
        if (a == null || b != null && b.before(a)) {
            Date swap = a;
            a = b;
            b = swap;
        }
        return new Date[]{a, b};
    }

    static Date parse(String date) {
        try {
            return date.trim().isEmpty() ? null : new SimpleDateFormat("yyyy/M/d", Locale.US).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether two ranges share a day; a null bound is open. */
    static boolean overlap(Date[] one, Date[] other) {
        return (one[0] == null || other[1] == null || !one[0].after(other[1]))
                && (other[0] == null || one[1] == null || !other[0].after(one[1]));
    }

    private Object addTrip(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Date[] range = range(call.text("from_date"), call.text("to_date"));
        String city = call.text("city_name").trim(), country = call.text("country").trim();
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "Unknown user");
        } else if (city.isEmpty()) {
            return new JSONObject().put("status", false).put("message", "Please choose your destination");
        } else if (range[0] == null) {
            return new JSONObject().put("status", false).put("message", "Please enter your travel dates");
        }
        Store.Trip trip = new Store.Trip();
        trip.id = store.ids.incrementAndGet();
        trip.userId = user.id;
        trip.city = city;
        trip.country = country;
        trip.countryCode = call.text("country_code").trim();
        if (trip.countryCode.isEmpty()) {
            String code = Passport.countryCode(country);
            trip.countryCode = code == null ? "" : code;
        }
        trip.lat = call.text("lat");
        trip.lng = call.text("lng");
        trip.fromDate = Store.format(range[0], "yyyy/M/d");
        trip.toDate = range[1] == null ? "" : Store.format(range[1], "yyyy/M/d");
        synchronized (store) {
            store.trips.add(trip);
        }
        Store.Event event = store.event(8, user.id, user.id, trip.id);
        event.countryCode = trip.countryCode;
        event.title = trip.city;
        event.fromDate = display(trip.fromDate);
        event.toDate = trip.toDate.isEmpty() ? "undecided" : display(trip.toDate);
        return new JSONObject().put("status", true).put("message", "Success");
    }

    /** The trips of login_id, each with the number of other travellers it meets. */
    private Object myTrips(Call call) throws Exception {
        Store.User owner = store.user(call.text("login_id"));
        JSONArray rows = new JSONArray();
        if (owner == null) {
            return rows;
        }
        for (Store.Trip trip : tripsOf(owner.id)) {
            int meets = travellers(owner.id, call.actor(store, "login_id"), number(trip.lat), number(trip.lng),
                    range(trip.fromDate, trip.toDate)).size();
            rows.put(new JSONObject().put("id", trip.id).put("city_name", trip.city).put("country", trip.country)
                    .put("country_code", trip.countryCode).put("lat", trip.lat).put("lng", trip.lng)
                    .put("from_date", display(trip.fromDate)).put("to_date", display(trip.toDate))
                    .put("from_date2", trip.fromDate).put("to_date2", trip.toDate).put("route_count", meets));
        }
        return rows;
    }

    /** Other travellers whose trips meet the given place and dates (dates in either order). */
    private Object explore(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        Store.User excluded = store.user(call.text("login_id"));
        JSONArray rows = new JSONArray();
        for (Store.Trip trip : travellers(excluded == null ? 0 : excluded.id, viewer, number(call.text("lat")),
                number(call.text("lng")), range(call.text("from"), call.text("to")))) {
            Store.User user = store.user(String.valueOf(trip.userId));
            rows.put(new JSONObject().put("user_id", user.id).put("username", user.username)
                    .put("userimage", user.image).put("down_to", user.downTo)
                    .put("from_date", display(trip.fromDate)).put("to_date", display(trip.toDate)).put("view", "Y"));
        }
        return rows;
    }

    /**
     * One trip per traveller (other than {@code excluded}, and not blocked by the viewer) near the
     * place whose dates overlap the range.
     */
    private List<Store.Trip> travellers(int excluded, Store.User viewer, double lat, double lng, Date[] range) {
        List<Store.Trip> found = new ArrayList<>();
        Set<Integer> seen = new HashSet<>();
        synchronized (store) {
            for (Store.Trip trip : store.trips) {
                Store.User user = store.users.get(trip.userId);
                if (trip.userId == excluded || user == null || user.deactivated || seen.contains(trip.userId)
                        || viewer != null && (store.blocked(viewer.id, trip.userId) || store.blocked(trip.userId, viewer.id))
                        || Double.isNaN(number(trip.lat)) || Double.isNaN(lat)
                        || Places.distanceKm(lat, lng, number(trip.lat), number(trip.lng)) > RADIUS_KM
                        || !overlap(range, range(trip.fromDate, trip.toDate))) {
                    continue;
                }
                seen.add(trip.userId);
                found.add(trip);
            }
        }
        return found;
    }

    private List<Store.Trip> tripsOf(int userId) {
        List<Store.Trip> trips = new ArrayList<>();
        synchronized (store) {
            for (Store.Trip trip : store.trips) {
                if (trip.userId == userId) {
                    trips.add(trip);
                }
            }
        }
        return trips;
    }

    /** "Mar 05 2016" for 2016/3/5; the open end for "". */
    static String display(String date) {
        Date parsed = parse(date);
        return parsed == null ? OPEN_END : Store.format(parsed, "MMM dd yyyy");
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
