/*
 * Part of the backend stand-in: people, friends, mail and chat.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class People {

    /** People a page of get_backpackrs, conversations a page of get_all_messages, messages a chat page. */
    static final int PEOPLE_PAGE = 12, MAIL_PAGE = 10, CHAT_PAGE = 30;

    static void register(BackendServer server) {
        People people = new People(server.store);
        server.on("get_backpackrs", people::backpackrs);
        server.on("friends_list", people::friendsList);
        server.on("friends_request", people::friendRequests);
        server.on("accept_backpackr", people::accept);
        server.on("request_backpackr", people::request);
        server.on("getRegisteredFBUsers", people::facebookFriends);
        server.on("twitter_find_friends", people::twitterFriends);
        server.on("google_find_friends", people::googleFriends);
        server.on("get_all_messages", people::conversations);
        server.on("delete_full_message", people::deleteConversation);
        server.on("get_chat_messages", people::chat);
        server.on("send_message", people::send);
        server.on("twitter_follows", people::setTwitterFollows);
        server.on("google_contacts", people::setGoogleContacts);
    }

    private final Store store;
    /** What Twitter would answer for "whom does this account follow": twitter id -> twitter ids. */
    private final Map<String, Set<String>> twitterFollows = new HashMap<>();
    /** What Google would answer for "this account's contacts": google id -> email addresses. */
    private final Map<String, Set<String>> googleContacts = new HashMap<>();

    People(Store store) {
        this.store = store;
    }

    // ---- people

    private Object backpackrs(Call call) throws Exception {
        Store.User viewer = call.actor(store, "user_id");
        if (viewer == null) {
            return new JSONArray();
        }
        String name = call.text("name_filter").trim().toLowerCase();
        String gender = call.text("gender").trim();
        String country = call.text("country_code").trim();
        int minAge = call.has("min_age") ? call.integer("min_age") : 0;
        int maxAge = call.has("max_age") ? call.integer("max_age") : Integer.MAX_VALUE;
        long since = call.has("last_online")
                ? System.currentTimeMillis() - call.integer("last_online") * 24L * 3600 * 1000 : 0;
        double[] from = position(call.text("lat"), call.text("lng"));
        if (from == null) {
            from = position(viewer.lat, viewer.lng);
        }
        List<Store.User> found = new ArrayList<>();
        Map<Integer, Double> distances = new HashMap<>();
        synchronized (store) {
            for (Store.User user : store.users.values()) {
                String age = user.age();
                if (user.id == viewer.id || user.deactivated || user.adminBlocked || store.blocked(viewer.id, user.id)
                        || !name.isEmpty() && !user.username.toLowerCase().contains(name)
                        && !user.fullName.toLowerCase().contains(name)
                        || !gender.isEmpty() && !gender.equalsIgnoreCase(user.gender)
                        || !country.isEmpty() && !country.equalsIgnoreCase(user.countryCode)
                        || !age.isEmpty() && (Integer.parseInt(age) < minAge || Integer.parseInt(age) > maxAge)
                        || user.lastOnline.getTime() < since) {
                    continue;
                }
                found.add(user);
                distances.put(user.id, distance(from, user));
            }
        }
        found.sort(Comparator.comparing((Store.User u) -> distances.get(u.id) == null ? Double.MAX_VALUE : distances.get(u.id))
                .thenComparing(u -> u.id));
        JSONArray rows = new JSONArray();
        int page = call.integer("page");
        for (int i = page * PEOPLE_PAGE; i < found.size() && i < (page + 1) * PEOPLE_PAGE; i++) {
            Store.User user = found.get(i);
            Double km = distances.get(user.id);
            rows.put(contactFlags(new JSONObject(), user).put("id", user.id).put("userimage", user.image)
                    .put("distance", km == null ? JSONObject.NULL : km).put("country_code", user.countryCode)
                    .put("blocked", yes(store.blocked(user.id, viewer.id)))
                    .put("online", yes(System.currentTimeMillis() - user.lastOnline.getTime() < 15 * 60 * 1000)));
        }
        return rows;
    }

    // ---- friends

    private Object friendsList(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        Store.User owner = store.user(call.text("user_id"));
        if (owner == null) {
            owner = viewer;
        }
        JSONArray rows = new JSONArray();
        if (owner == null) {
            return rows;
        }
        for (Store.User friend : related(owner.id, true, null)) {
            Double km = viewer == null ? null : distance(position(viewer.lat, viewer.lng), friend);
            rows.put(friendRow(friend, viewer).put("distance", km == null ? 0 : km));
        }
        return rows;
    }

    private Object friendRequests(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        JSONArray rows = new JSONArray();
        if (viewer == null) {
            return rows;
        }
        for (Store.User requester : related(viewer.id, false, true)) {
            Double km = distance(position(viewer.lat, viewer.lng), requester);
            rows.put(friendRow(requester, viewer).put("nationality", requester.nationality)
                    .put("distance", km == null ? JSONObject.NULL : km));
        }
        return rows;
    }

    private JSONObject friendRow(Store.User user, Store.User viewer) throws Exception {
        return contactFlags(new JSONObject(), user).put("user_id", user.id).put("full_name", user.fullName)
                .put("userimage", user.image).put("country_code", user.countryCode)
                .put("blocked", yes(unavailable(user, viewer)));
    }

    /**
     * The users related to {@code id}: its friends (accepted), or its pending requests, incoming
     * (toMe true) or outgoing (toMe false); oldest relation first.
     */
    private List<Store.User> related(int id, boolean accepted, Boolean toMe) {
        List<Store.User> users = new ArrayList<>();
        synchronized (store) {
            for (Store.Relation relation : store.relations) {
                if (relation.accepted != accepted) {
                    continue;
                }
                int other = relation.from == id ? relation.to : relation.to == id ? relation.from : -1;
                if (other < 0 || toMe != null && toMe != (relation.to == id) || store.users.get(other) == null) {
                    continue;
                }
                users.add(store.users.get(other));
            }
        }
        return users;
    }

    /** accept_backpackr: status "Y" accepts the pending request of user_id; anything else declines it. */
    private Object accept(Call call) throws Exception {
        Store.User self = call.actor(store, "login_id");
        Store.User requester = store.user(call.text("user_id"));
        Store.Relation pending = self == null || requester == null ? null : relation(requester.id, self.id);
        if (pending == null || pending.from != requester.id || pending.accepted) {
            return new JSONObject().put("status", false).put("message", "There is no friend request from this user");
        }
        if (call.text("status").equalsIgnoreCase("Y")) {
            pending.accepted = true;
            store.event(9, self.id, requester.id, requester.id);
            return new JSONObject().put("status", true).put("message", "You and " + requester.username + " are now friends");
        }
        synchronized (store) {
            store.relations.remove(pending);
        }
        return new JSONObject().put("status", true).put("message", "Friend request declined");
    }

    /** request_backpackr toggles: no relation sends a request; a pending request or a friendship ends. */
    private Object request(Call call) throws Exception {
        Store.User self = call.actor(store, "login_id");
        Store.User other = store.user(call.text("user_id"));
        if (self == null || other == null || self.id == other.id) {
            return new JSONObject().put("status", false).put("message", "No such user");
        }
        Store.Relation existing = relation(self.id, other.id);
        if (existing != null) {
            synchronized (store) {
                store.relations.remove(existing);
            }
            return new JSONObject().put("status", true)
                    .put("message", existing.accepted ? "You are no longer friends" : "Friend request cancelled");
        }
        Store.Relation relation = new Store.Relation();
        relation.from = self.id;
        relation.to = other.id;
        synchronized (store) {
            store.relations.add(relation);
        }
        return new JSONObject().put("status", true).put("message", "Friend request sent");
    }

    private Store.Relation relation(int a, int b) {
        synchronized (store) {
            for (Store.Relation relation : store.relations) {
                if (relation.from == a && relation.to == b || relation.from == b && relation.to == a) {
                    return relation;
                }
            }
        }
        return null;
    }

    // ---- discover

    private Object facebookFriends(Call call) throws Exception {
        Set<String> ids = strings(call.list("fb_unique_ids"));
        return discovered(call.actor(store, "login_id"), u -> !u.facebookId.isEmpty() && ids.contains(u.facebookId));
    }

    /** The caller's Twitter account is linked to it; the people it follows on Twitter who use the app are found. */
    private Object twitterFriends(Call call) throws Exception {
        Store.User viewer = call.actor(store, "user_id");
        String twitterId = call.text("twitter_id");
        if (viewer != null && !twitterId.isEmpty()) {
            viewer.twitterId = twitterId;
        }
        Set<String> follows = lookUp(twitterFollows, twitterId);
        return discovered(viewer, u -> !u.twitterId.isEmpty() && follows.contains(u.twitterId));
    }

    private Object googleFriends(Call call) throws Exception {
        Set<String> emails = lookUp(googleContacts, call.text("google_id"));
        return discovered(call.actor(store, "user_id"), u -> emails.contains(u.email.toLowerCase()));
    }

    private JSONArray discovered(Store.User viewer, java.util.function.Predicate<Store.User> test) throws Exception {
        JSONArray rows = new JSONArray();
        if (viewer == null) {
            return rows;
        }
        List<Store.User> found = new ArrayList<>();
        synchronized (store) {
            for (Store.User user : store.users.values()) {
                if (user.id != viewer.id && !user.deactivated && !user.adminBlocked && test.test(user)) {
                    found.add(user);
                }
            }
        }
        found.sort(Comparator.comparing(u -> u.id));
        for (Store.User user : found) {
            rows.put(new JSONObject().put("id", user.id).put("username", user.username).put("userimage", user.image)
                    .put("nationality", user.nationality).put("is_follower", yes(relation(viewer.id, user.id) != null))
                    .put("country_code", user.countryCode).put("blocked", yes(unavailable(user, viewer))));
        }
        return rows;
    }

    /** Host hook, not called by the app: whom a Twitter account follows, as Twitter would tell. */
    private Object setTwitterFollows(Call call) throws Exception {
        synchronized (twitterFollows) {
            twitterFollows.put(call.text("twitter_id"), strings(call.list("ids")));
        }
        return new JSONObject().put("status", true);
    }

    /** Host hook, not called by the app: a Google account's contacts, as Google would tell. */
    private Object setGoogleContacts(Call call) throws Exception {
        Set<String> emails = new HashSet<>();
        for (String email : strings(call.list("emails"))) {
            emails.add(email.toLowerCase());
        }
        synchronized (googleContacts) {
            googleContacts.put(call.text("google_id"), emails);
        }
        return new JSONObject().put("status", true);
    }

    private static Set<String> lookUp(Map<String, Set<String>> map, String key) {
        synchronized (map) {
            Set<String> found = map.get(key);
            return found == null ? new HashSet<>() : new HashSet<>(found);
        }
    }

    // ---- mail and chat

    /** One row a conversation (its latest message the caller kept), newest first. */
    private Object conversations(Call call) throws Exception {
        Store.User self = call.actor(store, "user_id");
        JSONArray rows = new JSONArray();
        if (self == null) {
            return rows;
        }
        Map<Integer, Store.Message> latest = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        synchronized (store) {
            for (int i = store.messages.size() - 1; i >= 0; i--) {
                Store.Message message = store.messages.get(i);
                if (!kept(message, self.id)) {
                    continue;
                }
                int other = message.from == self.id ? message.to : message.from;
                latest.putIfAbsent(other, message);
                if (message.to == self.id && !message.read) {
                    unread.merge(other, 1, Integer::sum);
                }
            }
        }
        List<Integer> others = new ArrayList<>(latest.keySet());
        int page = call.integer("page");
        for (int i = page * MAIL_PAGE; i < others.size() && i < (page + 1) * MAIL_PAGE; i++) {
            Store.Message message = latest.get(others.get(i));
            Store.User other = store.users.get(others.get(i));
            rows.put(messageRow(message).put("userid", other.id).put("msg_status", message.to == self.id ? "1" : "0")
                    .put("username", other.username).put("userimage", other.image).put("loginimage", self.image)
                    .put("unread_count", unread.getOrDefault(other.id, 0))
                    .put("contact_men", setting(other, "contact_men")).put("contact_women", setting(other, "contact_women"))
                    .put("contact_friends", setting(other, "contact_friends"))
                    .put("blocked", yes(unavailable(other, self) || blocked(self.id, other.id) || blocked(other.id, self.id))));
        }
        return rows;
    }

    /** delete_full_message: the caller's side of the whole conversation with the other party goes. */
    private Object deleteConversation(Call call) throws Exception {
        Store.User self = call.actor(store, "user_id");
        String sender = call.text("sender_id"), receiver = call.text("receiver_id");
        Store.User other = self == null ? null : store.user(sender.equals(String.valueOf(self.id)) ? receiver : sender);
        int deleted = 0;
        if (other != null) {
            synchronized (store) {
                for (Store.Message message : store.messages) {
                    if (message.from == self.id && message.to == other.id && !message.deletedByFrom) {
                        message.deletedByFrom = true;
                        deleted++;
                    } else if (message.to == self.id && message.from == other.id && !message.deletedByTo) {
                        message.deletedByTo = true;
                        deleted++;
                    }
                }
            }
        }
        return new JSONObject().put("status", deleted > 0)
                .put("message", deleted > 0 ? "Conversation deleted" : "No such conversation");
    }

    /**
     * get_chat_messages: the latest messages between the caller and other_user_id that the caller
     * kept, oldest first (page 0 = the newest ones); the caller's received ones become read.
     */
    private Object chat(Call call) throws Exception {
        Store.User self = call.actor(store, "user_id");
        Store.User other = store.user(call.text("other_user_id"));
        JSONArray rows = new JSONArray();
        if (self == null || other == null) {
            return rows;
        }
        List<Store.Message> thread = new ArrayList<>();
        synchronized (store) {
            for (Store.Message message : store.messages) {
                if (kept(message, self.id) && (message.from == other.id || message.to == other.id)) {
                    thread.add(message);
                }
            }
        }
        int page = call.integer("page");
        int end = thread.size() - page * CHAT_PAGE;
        for (int i = Math.max(0, end - CHAT_PAGE); i < end; i++) {
            Store.Message message = thread.get(i);
            rows.put(messageRow(message).put("img_name", message.image));
            if (message.to == self.id) {
                message.read = true;
            }
        }
        return rows;
    }

    /**
     * send_message: a text (Java-escaped, as the app sends it) from sender_id to receiver_id. The
     * receiver's contact settings and blocks are respected.
     */
    private Object send(Call call) throws Exception {
        Store.User self = call.actor(store, "sender_id");
        Store.User other = store.user(call.text("receiver_id"));
        if (self == null || other == null || self.id == other.id || other.deactivated) {
            return new JSONObject().put("status", false).put("message", "This user is no longer available");
        }
        if (blocked(other.id, self.id) || blocked(self.id, other.id) || !accepts(other, self)) {
            return new JSONObject().put("status", false).put("message", other.username + " doesn't take messages from you");
        }
        Store.Message message = new Store.Message();
        message.from = self.id;
        message.to = other.id;
        if (call.text("message").trim().isEmpty()) {
            return new JSONObject().put("status", false).put("message", "Please enter a message");
        }
        message.text = call.text("message");
        synchronized (store) {
            message.id = store.ids.incrementAndGet();
            store.messages.add(message);
        }
        return new JSONObject().put("status", true).put("message", "Message sent").put("id", message.id)
                .put("img_name", message.image);
    }

    /** Whether {@code receiver} lets {@code sender} write, by its contact_men/women/friends settings. */
    private boolean accepts(Store.User receiver, Store.User sender) {
        return setting(receiver, "contact_friends").equals("Y") && store.friends(receiver.id, sender.id)
                || setting(receiver, sender.gender.equals("F") ? "contact_women" : "contact_men").equals("Y");
    }

    /** Whether {@code viewer} blocked {@code other}, in the common room or in messaging. */
    private boolean blocked(int viewer, int other) {
        synchronized (store) {
            return store.blocked(viewer, other) || store.blocks.contains(Settings.MAIL + viewer + ":" + other);
        }
    }

    private static boolean kept(Store.Message message, int self) {
        return message.from == self && !message.deletedByFrom || message.to == self && !message.deletedByTo;
    }

    private static JSONObject messageRow(Store.Message message) throws Exception {
        return new JSONObject().put("id", message.id).put("sender_id", message.from).put("receiver_id", message.to)
                .put("message", message.text).put("date", Store.format(message.date, "yyyy/MM/dd HH:mm"))
                .put("ago", Feed.ago(message.date)).put("read_status", yes(message.read))
                .put("sender_delete", yes(message.deletedByFrom)).put("receiver_delete", yes(message.deletedByTo))
                .put("msg_type", message.type);
    }

    // ---- shared helpers

    /** Whether {@code user} is out of reach for {@code viewer}: deactivated, or it blocked the viewer. */
    private boolean unavailable(Store.User user, Store.User viewer) {
        return user.deactivated || user.adminBlocked || viewer != null && store.blocked(user.id, viewer.id);
    }

    private static JSONObject contactFlags(JSONObject row, Store.User user) throws Exception {
        return row.put("contact_men", setting(user, "contact_men")).put("contact_women", setting(user, "contact_women"))
                .put("contact_friends", setting(user, "contact_friends"));
    }

    private static String setting(Store.User user, String key) {
        return user.settings.getOrDefault(key, "Y");
    }

    private static String yes(boolean value) {
        return value ? "Y" : "N";
    }

    private static Set<String> strings(JSONArray array) {
        Set<String> set = new HashSet<>();
        for (int i = 0; i < array.length(); i++) {
            set.add(array.optString(i));
        }
        return set;
    }

    /** A known position, or null for an empty or unset ("0", "0") one. */
    private static double[] position(String lat, String lng) {
        try {
            double[] point = {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
            return point[0] == 0 && point[1] == 0 ? null : point;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /** Kilometres from {@code from} to where the user last was, or null when either is unknown. */
    private static Double distance(double[] from, Store.User user) {
        double[] to = position(user.lat, user.lng);
        if (from == null || to == null) {
            return null;
        }
        double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(from[0]))
                * Math.cos(Math.toRadians(to[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 10) / 10.0;
    }
}
