/*
 * Part of the backend stand-in: profiles and photos.
 */
package backend;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Profiles {

    static void register(BackendServer server) {
        Profiles profiles = new Profiles(server.store);
        server.on("get_profile", profiles::profile);
        server.on("get_more_home_feed", profiles::moreFeed);
        server.on("update_bio", call -> profiles.updateText(call, "bio"));
        server.on("update_fav_country", call -> profiles.updateText(call, "fav_country"));
        server.on("update_interest", call -> profiles.updateText(call, "interest"));
        server.on("update_profile", profiles::updateProfile);
        server.on("update_password", profiles::updatePassword);
        server.on("uploads", profiles::upload);
        server.on("get_userphoto", profiles::photos);
        server.on("delete_userphoto", profiles::deletePhoto);
        server.on("get_country", profiles::countries);
    }

    /** A photo in a user's album; the thumbnail's address holds "_thumb", the full size is without. */
    static class Photo {
        int id, userId;
        String thumb = "";
    }

    private final Store store;
    private final List<Photo> photos = new ArrayList<>();

    Profiles(Store store) {
        this.store = store;
    }

    /**
     * The feed items of what the owner did (posts, likes, comments, stamps, trips, friendships,
     * joins, points), the friendships others accepted, and, on the owner's own profile only, the
     * friends and exclusives near them.
     */
    private JSONArray ownFeed(int viewer, int owner, int page) throws Exception {
        return new Feed(store).page(viewer, page, e -> e.actor == owner && e.type != 5 && e.type != 6
                || e.owner == owner && (e.type == 9 || viewer == owner && (e.type == 5 || e.type == 6)));
    }

    private static int id(Store.User user) {
        return user == null ? 0 : user.id;
    }

    private Object profile(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        Store.User user = store.user(call.text("user_id"));
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "This user is no longer available");
        }
        int friends = 0, stamps = 0, posts = 0, images = 0;
        String follow = "N";
        List<String> routes = new ArrayList<>();
        synchronized (store) {
            for (Store.Relation relation : store.relations) {
                if (relation.accepted && (relation.from == user.id || relation.to == user.id)) {
                    friends++;
                }
                if (viewer != null && viewer.id != user.id && (relation.from == viewer.id && relation.to == user.id
                        || relation.from == user.id && relation.to == viewer.id)) {
                    follow = relation.accepted ? "F" : (relation.from == viewer.id ? "R" : "I");
                }
            }
            for (Store.Stamp stamp : store.stamps) {
                if (stamp.userId == user.id && stamp.claimed) {
                    stamps++;
                }
            }
            for (Store.Post post : store.posts) {
                if (post.userId == user.id) {
                    posts++;
                }
            }
            for (int i = store.trips.size() - 1; i >= 0 && routes.size() < 2; i--) {
                Store.Trip trip = store.trips.get(i);
                if (trip.userId == user.id) {
                    routes.add(trip.city.isEmpty() ? trip.country : trip.city + ", " + trip.country);
                }
            }
        }
        synchronized (photos) {
            for (Photo photo : photos) {
                if (photo.userId == user.id) {
                    images++;
                }
            }
        }
        JSONObject profile = new JSONObject().put("cover_image", user.coverImage).put("userimage", user.image)
                .put("username", user.username).put("full_name", user.fullName)
                .put("country_code", user.countryCode).put("current_location", user.currentLocation)
                .put("gender", user.gender).put("age", user.age()).put("email", user.email).put("dob", user.dob)
                .put("nationality", user.nationality).put("about", user.about)
                .put("my_route1", routes.size() > 0 ? routes.get(0) : "")
                .put("my_route2", routes.size() > 1 ? routes.get(1) : "")
                .put("down_to", user.downTo)
                .put("reg_date", Store.format(user.joined, "dd MMM yyyy"))
                .put("last_online", Store.format(user.lastOnline, "dd MMM yyyy HH:mm"))
                .put("bio", user.bio).put("fav_country", user.favCountry).put("interest", user.interest)
                .put("friends_count", friends).put("images_count", images).put("stamps_count", stamps)
                .put("country_count", visited(user.id).size()).put("post_count", posts)
                .put("points", user.points).put("follow", follow);
        return new JSONObject().put("profile", profile).put("feed", ownFeed(id(viewer), user.id, 0));
    }

    private Object moreFeed(Call call) throws Exception {
        Store.User user = store.user(call.text("user_id"));
        if (user == null) {
            return new JSONArray();
        }
        return ownFeed(id(call.actor(store, "login_id")), user.id, call.integer("page"));
    }

    /** Biography, favourite countries and interests are kept as the app sent them (encoded). */
    private Object updateText(Call call, String key) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user == null || !call.has(key)) {
            return new JSONObject().put("status", false).put("message", "Nothing to update");
        }
        String text = call.text(key);
        if (key.equals("bio")) {
            user.bio = text;
        } else if (key.equals("fav_country")) {
            user.favCountry = text;
        } else {
            user.interest = text;
        }
        return new JSONObject().put("status", true).put("message", "Updated");
    }

    private Object updateProfile(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user == null) {
            return new JSONObject().put("status", "false").put("message", "Please sign in again");
        }
        String username = call.text("username").trim(), email = call.text("email").trim();
        if (username.isEmpty() || email.isEmpty()) {
            return new JSONObject().put("status", "false").put("message", "Username and email are required");
        }
        if (store.userWhere(u -> u.id != user.id && u.username.equalsIgnoreCase(username)) != null) {
            return new JSONObject().put("status", "false").put("message", "This username is already taken");
        }
        if (store.userWhere(u -> u.id != user.id && u.email.equalsIgnoreCase(email)) != null) {
            return new JSONObject().put("status", "false").put("message", "This email is already registered");
        }
        user.username = username;
        user.email = email;
        user.fullName = call.text("full_name");
        user.nationality = call.text("nationality");
        user.countryCode = call.text("country_code");
        user.about = StringEscapeUtils.unescapeJava(call.text("about"));
        if (call.has("down_to")) {
            user.downTo = call.text("down_to");
        }
        if (!call.text("dob").isEmpty()) {
            user.dob = call.text("dob");
        }
        user.gender = call.text("gender").startsWith("F") ? "F" : "M";
        if (!call.text("facebook_id").isEmpty()) {
            user.facebookId = call.text("facebook_id");
        }
        if (!call.text("lat").isEmpty() && !call.text("lng").isEmpty()) {
            user.lat = call.text("lat");
            user.lng = call.text("lng");
        }
        if (call.image != null) {
            user.image = store.saveFile(call.image, "");
        }
        return new JSONObject().put("status", "true").put("message", "Profile updated").put("user_id", user.id)
                .put("gender", user.gender).put("email", user.email).put("userimage", user.image);
    }

    private Object updatePassword(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        String old = call.text("pwd_old"), fresh = call.text("pwd_new");
        if (user == null || user.password.isEmpty()) {
            return new JSONObject().put("status", false).put("message", "This account has no password to change");
        }
        if (!user.password.equals(old)) {
            return new JSONObject().put("status", false).put("message", "The current password is wrong");
        }
        if (fresh.length() < 6) {
            return new JSONObject().put("status", false).put("message", "Password should require minimum 6 characters");
        }
        user.password = fresh;
        return new JSONObject().put("status", true).put("message", "Password changed");
    }

    private Object upload(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        if (user == null || call.image == null) {
            return new JSONObject().put("status", "false").put("message", "No photo received");
        }
        Photo photo = new Photo();
        photo.id = store.ids.incrementAndGet();
        photo.userId = user.id;
        photo.thumb = store.saveFile(call.image, "_thumb");
        synchronized (photos) {
            photos.add(photo);
        }
        return new JSONObject().put("status", "true").put("message", "Photo added");
    }

    private Object photos(Call call) throws Exception {
        Store.User user = store.user(call.text("login_id"));
        JSONArray array = new JSONArray();
        synchronized (photos) {
            for (int i = photos.size() - 1; i >= 0; i--) {
                Photo photo = photos.get(i);
                if (user != null && photo.userId == user.id) {
                    array.put(new JSONObject().put("image_id", photo.id).put("other_image", photo.thumb));
                }
            }
        }
        return array;
    }

    private Photo photo(int id) {
        synchronized (photos) {
            for (Photo photo : photos) {
                if (photo.id == id) {
                    return photo;
                }
            }
        }
        return null;
    }

    private Object deletePhoto(Call call) throws Exception {
        Store.User user = store.user(call.accessUser);
        Photo photo = photo(call.integer("image_id"));
        if (photo == null || user == null || photo.userId != user.id) {
            return new JSONObject().put("status", "false").put("message", "Only the owner can delete this photo");
        }
        synchronized (photos) {
            photos.remove(photo);
        }
        return new JSONObject().put("status", "true").put("message", "Photo deleted");
    }

    /** The countries the user holds a claimed stamp of, by code, in the order first stamped. */
    private Map<String, String> visited(int userId) {
        Map<String, String> countries = new LinkedHashMap<>();
        synchronized (store) {
            for (Store.Stamp stamp : store.stamps) {
                if (stamp.userId == userId && stamp.claimed && !stamp.code.isEmpty()
                        && !countries.containsKey(stamp.code.toUpperCase(Locale.US))) {
                    String code = stamp.code.toUpperCase(Locale.US);
                    countries.put(code, stamp.country.isEmpty()
                            ? new Locale("", code).getDisplayCountry(Locale.US) : stamp.country);
                }
            }
        }
        return countries;
    }

    private Object countries(Call call) throws Exception {
        Store.User user = store.user(call.text("login_id"));
        JSONArray array = new JSONArray();
        if (user != null) {
            for (Map.Entry<String, String> country : visited(user.id).entrySet()) {
                array.put(new JSONObject().put("code", country.getKey()).put("name", country.getValue()));
            }
        }
        return array;
    }
}
