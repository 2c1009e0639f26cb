/*
 * Part of the backend stand-in: accounts, sign-in and the home screen's counts.
 */
package backend;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;


class Accounts {

    static void register(BackendServer server) {
        Accounts accounts = new Accounts(server.store);
        server.on("login3", accounts::login);
        server.on("blocked_login1", accounts::reactivate);
        server.on("check_fbid", accounts::checkFacebookId);
        server.on("forgot_password", accounts::forgotPassword);
        server.on("registration", call -> accounts.register(call, false));
        server.on("fb_onestepRegistration", call -> accounts.register(call, true));
        server.on("update_coverimage", accounts::updateCover);
        server.on("get_all_notification", accounts::counts);
        server.on("update_location", accounts::updateLocation);
        server.on("admin_block", accounts::adminBlock);
    }

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    /** The user whose name and password match, or whose Facebook id does. */
    private Store.User signIn(Call call) {
        String name = call.text("username"), password = call.text("password");
        String facebookId = call.text("facebook_id");
        Store.User user = store.userWhere(u -> !u.password.isEmpty()
                && u.username.equalsIgnoreCase(name) && u.password.equals(password));
        if (user == null && !facebookId.isEmpty()) {
            user = store.userWhere(u -> u.facebookId.equals(facebookId));
        }
        return user;
    }

    private Object login(Call call) throws Exception {
        Store.User user = signIn(call);
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "Invalid username or password");
        }
        if (user.adminBlocked) {
            return new JSONObject().put("status", false).put("admin_blocked", "true")
                    .put("message", "Your account has been blocked by the administrator");
        }
        if (user.deactivated) {
            return new JSONObject().put("status", false).put("blocked", "true")
                    .put("message", "Your account is deactivated. Do you want to activate it again?");
        }
        return signedIn(call, user);
    }

    private Object reactivate(Call call) throws Exception {
        Store.User user = signIn(call);
        if (user == null || user.adminBlocked) {
            return login(call);
        }
        user.deactivated = false;
        return signedIn(call, user);
    }

    private JSONObject signedIn(Call call, Store.User user) throws Exception {
        if (call.has("gcm_id")) {
            user.gcmId = call.text("gcm_id");
        }
        setPosition(user, call.text("lat"), call.text("lng"));
        user.lastOnline = new java.util.Date();
        return details(user).put("status", true).put("message", "Success").put("admin", "N")
                .put("fb_login", user.password.isEmpty());
    }

    private JSONObject details(Store.User user) throws Exception {
        return new JSONObject().put("user_id", user.id).put("username", user.username)
                .put("fullname", user.fullName).put("email", user.email).put("dob", user.dob)
                .put("nationality", user.nationality).put("image", user.image)
                .put("cover_image", user.coverImage).put("current_location", user.currentLocation)
                .put("country_code", user.countryCode);
    }

    private Object checkFacebookId(Call call) throws Exception {
        String facebookId = call.text("facebook_id");
        Store.User user = facebookId.isEmpty() ? null : store.userWhere(u -> u.facebookId.equals(facebookId));
        if (user == null || user.adminBlocked || user.deactivated) {
            return new JSONObject().put("status", false)
                    .put("admin_blocked", user != null && user.adminBlocked)
                    .put("blocked", user != null && !user.adminBlocked && user.deactivated)
                    .put("message", user == null ? "No account uses this Facebook id" : "This account is blocked");
        }
        return signedIn(call, user);
    }

    private Object forgotPassword(Call call) throws Exception {
        String email = call.text("email").trim();
        Store.User user = store.userWhere(u -> u.email.equalsIgnoreCase(email));
        if (user == null) {
            return new JSONObject().put("status", false).put("message", "No account uses this email address");
        }
        return new JSONObject().put("status", true)
                .put("message", "Instructions to reset your password were sent to " + user.email);
    }

    private Object register(Call call, boolean facebook) throws Exception {
        String username = call.text("username");
        String email = call.text("email").trim();
        if (username.trim().isEmpty() || email.isEmpty()) {
            return new JSONObject().put("status", "false").put("message", "Username and email are required");
        }
        if (store.userWhere(u -> u.email.equalsIgnoreCase(email)) != null) {
            return new JSONObject().put("status", "false").put("message", "This email is already registered");
        }
        if (!facebook && store.userWhere(u -> u.username.equalsIgnoreCase(username)) != null) {
            return new JSONObject().put("status", "false").put("message", "This username is already taken");
        }
        Store.User user = new Store.User();
        user.username = username;
        user.password = call.text("password");
        user.email = email;
        user.fullName = call.text("full_name");
        user.nationality = call.text("nationality");
        user.countryCode = call.text("country_code");
        user.about = StringEscapeUtils.unescapeJava(call.text("about"));
        user.downTo = call.text("down_to");
        user.dob = call.text("dob");
        user.facebookId = call.text("facebook_id");
        user.gender = call.text("gender").startsWith("F") ? "F" : "M";
        user.gcmId = call.text("gcm_id");
        setPosition(user, call.text("lat"), call.text("lng"));
        if (facebook) {
            user.image = store.keepLocal(call.text("profilePic"));
            user.coverImage = store.keepLocal(call.text("coverImage"));
        } else if (call.image != null) {
            user.image = store.saveFile(call.image, "");
        }
        for (String key : new String[]{"contact_men", "contact_women", "contact_friends", "public_location",
                "msg_notification", "commonroom_notification", "near_friend_notification", "friends_notification",
                "enroute_notification"}) {
            user.settings.put(key, "Y");
        }
        user.settings.put("fb_share", "N");
        user.settings.put("twitter_share", "N");
        user.settings.put("exclusives", call.has("exclusives") ? call.text("exclusives") : "1,2,3,4,5,6,7");
        store.add(user);
        if (!user.countryCode.isEmpty()) {
            Store.Stamp welcome = new Store.Stamp();
            welcome.id = store.ids.incrementAndGet();
            welcome.userId = user.id;
            welcome.code = user.countryCode;
            welcome.country = user.nationality;
            synchronized (store) {
                store.stamps.add(welcome);
            }
        }
        store.event(10, user.id, user.id, user.id);
        return new JSONObject().put("status", "true").put("message", "Registered successfully")
                .put("user_id", user.id).put("userimage", user.image);
    }

    private Object updateCover(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user == null || call.image == null) {
            return new JSONObject().put("status", "false").put("message", "No cover image received");
        }
        user.coverImage = store.saveFile(call.image, "");
        return new JSONObject().put("status", "true").put("message", "Cover image updated");
    }

    private Object counts(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        int requests = 0, unread = 0, offers = 0;
        synchronized (store) {
            for (Store.Relation relation : store.relations) {
                if (user != null && relation.to == user.id && !relation.accepted) {
                    requests++;
                }
            }
            for (Store.Stamp stamp : store.stamps) {
                if (user != null && stamp.userId == user.id && !stamp.claimed) {
                    offers++;
                }
            }
            for (Store.Message message : store.messages) {
                if (user != null && message.to == user.id && !message.read && !message.deletedByTo) {
                    unread++;
                }
            }
        }
        return new JSONObject().put("follow_cnt", requests).put("message_cnt", unread)
                .put("stamps_count", offers);
    }

    private Object updateLocation(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        if (user != null) {
            setPosition(user, call.text("current_lat"), call.text("current_lon"));
            TravelFeed.moved(store, user);
        }
        return new JSONObject().put("status", user != null);
    }

    /** A host hook, not called by the app: what the operators' admin panel does to an account. */
    private Object adminBlock(Call call) throws Exception {
        Store.User user = store.user(call.text("user_id"));
        user.adminBlocked = true;
        return new JSONObject().put("status", true);
    }

    private static void setPosition(Store.User user, String lat, String lng) {
        if (!lat.isEmpty() && !lng.isEmpty()) {
            user.lat = lat;
            user.lng = lng;
        }
    }
}
