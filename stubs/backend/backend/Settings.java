/*
 * Part of the backend stand-in: settings, blocked lists and deactivation.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens' calls. Settings live in Store.User.settings (registration fills the
 * defaults). The common room's blocks are Store.blocks "viewer:blocked" (block_user); the
 * messaging block list shares that set as "mail:viewer:blocked", for the chat's block call to
 * fill.
 */
class Settings {

    /** The keys user_setting may change; get_user_setting answers the first eleven plus names. */
    private static final String[] KEYS = {"contact_men", "contact_women", "contact_friends", "public_location",
            "fb_share", "twitter_share", "msg_notification", "commonroom_notification", "near_friend_notification",
            "friends_notification", "enroute_notification", "exclusives", "fb_id", "fb_name",
            "twitter_access_token", "twitter_access_token_secret", "twitter_name", "twitter_id"};

    static void register(BackendServer server) {
        Settings settings = new Settings(server.store);
        server.on("get_user_setting", settings::get);
        server.on("user_setting", settings::update);
        server.on("blocked_users", call -> settings.blockedUsers(call, ""));
        server.on("message_blocked_users", call -> settings.blockedUsers(call, MAIL));
        server.on("unblock_user", call -> settings.unblock(call, ""));
        server.on("message_unblock_user", call -> settings.unblock(call, MAIL));
        server.on("message_block_user", settings::blockInMail);
        server.on("deactivate_account", settings::deactivate);
    }

    /** The prefix of the messaging block list's entries in Store.blocks. */
    static final String MAIL = "mail:";

    private final Store store;

    Settings(Store store) {
        this.store = store;
    }

    private Object get(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "No such user");
        }
        JSONObject reply = new JSONObject();
        for (int i = 0; i < 11; i++) {
            reply.put(KEYS[i], user.settings.getOrDefault(KEYS[i], "N"));
        }
        reply.put("fb_name", name(user, "fb_name")).put("twitter_name", name(user, "twitter_name"));
        JSONArray exclusives = new JSONArray();
        for (String category : user.settings.getOrDefault("exclusives", "").split(",")) {
            if (category.trim().matches("\\d+")) {
                exclusives.put(Integer.parseInt(category.trim()));
            }
        }
        return reply.put("exclusives", exclusives);
    }

    private static Object name(Store.User user, String key) {
        String name = user.settings.getOrDefault(key, "");
        return name.isEmpty() ? JSONObject.NULL : name;
    }

    /** A partial update: each screen sends only its own keys, the others stay. */
    private Object update(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "No such user");
        }
        synchronized (store) {
            for (String key : KEYS) {
                if (call.has(key)) {
                    user.settings.put(key, call.text(key));
                }
            }
            if (call.has("twitter_id")) {
                user.twitterId = call.text("twitter_id");
            }
        }
        return new JSONObject().put("status", true).put("message", "Settings updated");
    }

    private Object blockedUsers(Call call, String list) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        JSONArray rows = new JSONArray();
        if (viewer == null) {
            return rows;
        }
        String prefix = list + viewer.id + ":";
        List<Store.User> blocked = new ArrayList<>();
        synchronized (store) {
            for (String entry : store.blocks) {
                if (entry.startsWith(prefix) && entry.substring(prefix.length()).matches("\\d+")) {
                    Store.User other = store.users.get(Integer.parseInt(entry.substring(prefix.length())));
                    if (other != null) {
                        blocked.add(other);
                    }
                }
            }
        }
        blocked.sort((a, b) -> a.username.compareToIgnoreCase(b.username));
        for (Store.User other : blocked) {
            rows.put(new JSONObject().put("user_id", other.id).put("username", other.username)
                    .put("userimage", other.image));
        }
        return rows;
    }

    private Object unblock(Call call, String list) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        Store.User other = store.user(call.text("user_id"));
        boolean removed;
        synchronized (store) {
            removed = viewer != null && other != null && store.blocks.remove(list + viewer.id + ":" + other.id);
        }
        if (!removed) {
            return new JSONObject().put("status", false).put("message", "This user is not blocked");
        }
        return new JSONObject().put("status", true).put("message", other.username + " is unblocked");
    }

    private Object blockInMail(Call call) throws Exception {
        Store.User viewer = call.actor(store, "login_id");
        Store.User other = store.user(call.text("user_id"));
        if (viewer == null || other == null || viewer == other) {
            return new JSONObject().put("status", false).put("message", "This user can't be blocked");
        }
        synchronized (store) {
            store.blocks.add(MAIL + viewer.id + ":" + other.id);
        }
        return new JSONObject().put("status", true).put("message", other.username + " can no longer message you");
    }

    private Object deactivate(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "No such user");
        }
        user.deactivated = true;
        return new JSONObject().put("status", true).put("message", "Your account is deactivated");
    }
}
