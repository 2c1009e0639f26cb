/*
 * Part of the backend stand-in: the common room: posts, likes, comments, votes, reports and blocks.
 */
package backend;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

class CommonRoom {
    static final int PAGE_SIZE = 10;
    /** How far a post may be from the asker to count as nearby. */
    static final double NEARBY_KM = 50;
    /** What an upvote on an answer earns its author. */
    static final int UPVOTE_POINTS = 5;

    static void register(BackendServer server) {
        CommonRoom room = new CommonRoom(server.store);
        server.on("list_common_room", room::list);
        server.on("nearby_common_room", room::nearby);
        server.on("add_common_room", room::add);
        server.on("common_room_likes", room::like);
        server.on("report_common_room", room::report);
        server.on("delete_common_room", room::delete);
        server.on("block_user", room::block);
        server.on("common_room_like_list", room::likers);
        server.on("common_room_comment_like_list", room::commentLikers);
        server.on("common_room_comment_list", room::comments);
        server.on("common_room_comment", room::comment);
        server.on("common_room_comment_delete", room::deleteComment);
        server.on("common_room_comment_likes", room::likeComment);
        server.on("common_room_comment_report", room::reportComment);
        server.on("vote_answer", room::vote);
    }

    private final Store store;
    /** "user:post" (or "user:comment:id") for each report a user made. */
    private final Set<String> reports = new HashSet<>();

    CommonRoom(Store store) {
        this.store = store;
    }

    /** The viewer of a list: AccessUser, else the user_id parameter unless it names a profile owner. */
    private int viewer(Call call) {
        Store.User user = call.accessUser.isEmpty() && call.text("own_post").equals("1")
                ? null : call.actor(store, "user_id");
        return user == null ? 0 : user.id;
    }

    private Object list(Call call) throws Exception {
        String country = call.text("country_code").trim();
        return page(call, viewer(call), post -> country.isEmpty() || post.countryCode.equalsIgnoreCase(country));
    }

    private Object nearby(Call call) throws Exception {
        double lat, lng;
        try {
            lat = Double.parseDouble(call.text("lat").trim());
            lng = Double.parseDouble(call.text("lng").trim());
        } catch (NumberFormatException e) {
            return new JSONArray();
        }
        return page(call, viewer(call), post -> {
            try {
                return distanceKm(lat, lng, Double.parseDouble(post.lat), Double.parseDouble(post.lng)) <= NEARBY_KM;
            } catch (NumberFormatException e) {
                return false;
            }
        });
    }

    /** A page of posts, newest first, that pass the test and the own-post and search filters. */
    private JSONArray page(Call call, int viewer, Predicate<Store.Post> test) throws Exception {
        boolean own = call.text("own_post").equals("1");
        int owner = own ? call.integer("user_id") : 0;
        String key = call.text("search_key").trim().toLowerCase(Locale.ROOT);
        String escapedKey = StringEscapeUtils.escapeJava(key).toLowerCase(Locale.ROOT);
        int page = Math.max(0, call.integer("page"));
        JSONArray rows = new JSONArray();
        synchronized (store) {
            int skipped = 0;
            for (int i = store.posts.size() - 1; i >= 0 && rows.length() < PAGE_SIZE; i--) {
                Store.Post post = store.posts.get(i);
                String message = post.message.toLowerCase(Locale.ROOT);
                if ((own && post.userId != owner) || store.blocked(viewer, post.userId) || !test.test(post)
                        || !key.isEmpty() && !message.contains(key) && !message.contains(escapedKey)) {
                    continue;
                }
                if (skipped++ >= page * PAGE_SIZE) {
                    rows.put(row(post, viewer));
                }
            }
        }
        return rows;
    }

    private JSONObject row(Store.Post post, int viewer) throws Exception {
        Store.User author = store.users.get(post.userId);
        return new JSONObject().put("id", post.id).put("user_id", author.id).put("username", author.username)
                .put("full_name", author.fullName).put("userimage", author.image).put("age", author.age())
                .put("gender", author.gender).put("nationality", author.nationality).put("ago", Feed.ago(post.date))
                .put("room_message", post.message).put("likes_count", post.likes.size())
                .put("comments_count", store.commentCount(post.id))
                .put("is_liked", post.likes.contains(viewer) ? "Y" : "N").put("post_type", post.type)
                .put("blocked", author.deactivated ? "Y" : "N").put("block", "N");
    }

    private Object add(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        String message = call.text("room_message");
        int type = call.integer("post_type");
        if (user == null) {
            return status(false, "Please log in again");
        } else if (message.trim().isEmpty()) {
            return status(false, "Please write something");
        } else if (type < 1 || type > 3) {
            return status(false, "Unknown post type");
        }
        Store.Post post = new Store.Post();
        post.id = store.ids.incrementAndGet();
        post.userId = user.id;
        post.type = type;
        post.message = message;
        post.countryCode = call.text("country_code").trim().toUpperCase(Locale.ROOT);
        post.postFrom = call.text("post_from");
        post.lat = call.text("lat").trim();
        post.lng = call.text("lng").trim();
        synchronized (store) {
            store.posts.add(post);
        }
        store.event(1, user.id, user.id, post.id);
        return status(true, "Posted").put("common_room_id", post.id);
    }

    private Object like(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Store.Post post = store.post(call.integer("common_room_id"));
        if (user == null || post == null) {
            return status(false, "This post is no longer available");
        }
        synchronized (store) {
            if (post.likes.remove(user.id)) {
                store.events.removeIf(e -> e.type == 2 && e.actor == user.id && e.aboutId == post.id);
            } else {
                post.likes.add(user.id);
                store.event(2, user.id, post.userId, post.id);
            }
            return status(true, "Success").put("is_liked", post.likes.contains(user.id) ? "Y" : "N")
                    .put("likes_count", post.likes.size());
        }
    }

    private Object report(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        Store.Post post = store.post(call.integer("common_room_id"));
        if (user == null || post == null) {
            return status(false, "This post is no longer available");
        } else if (post.userId == user.id) {
            return status(false, "You can't report your own post");
        }
        synchronized (reports) {
            if (!reports.add(user.id + ":" + post.id)) {
                return status(false, "You already reported this post");
            }
        }
        return status(true, "Thanks, the post was reported");
    }

    private Object reportComment(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Store.Comment comment = store.comment(call.integer("comment_id"));
        if (user == null || comment == null) {
            return status(false, "This comment is no longer available");
        } else if (comment.userId == user.id) {
            return status(false, "You can't report your own comment");
        }
        synchronized (reports) {
            if (!reports.add(user.id + ":comment:" + comment.id)) {
                return status(false, "You already reported this comment");
            }
        }
        return status(true, "Thanks, the comment was reported");
    }

    private Object delete(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        Store.Post post = store.post(call.integer("post_id"));
        if (post == null) {
            return status(false, "This post is no longer available");
        } else if (user == null || post.userId != user.id) {
            return status(false, "Only its author can delete a post");
        }
        synchronized (store) {
            store.posts.remove(post);
            Set<Integer> gone = new HashSet<>();
            for (Iterator<Store.Comment> it = store.comments.iterator(); it.hasNext(); ) {
                Store.Comment comment = it.next();
                if (comment.postId == post.id) {
                    gone.add(comment.id);
                    it.remove();
                }
            }
            store.events.removeIf(e -> e.type >= 1 && e.type <= 3 && e.aboutId == post.id
                    || (e.type == 4 || e.type == 11) && gone.contains(e.commentId));
        }
        return status(true, "Post deleted");
    }

    private Object block(Call call) throws Exception {
        Store.User user = call.actor(store, "login_id");
        Store.User other = store.user(call.text("user_id"));
        if (user == null || other == null) {
            return status(false, "This user is no longer available");
        } else if (user.id == other.id) {
            return status(false, "You can't block yourself");
        }
        synchronized (store) {
            store.blocks.add(user.id + ":" + other.id);
        }
        return status(true, "Successfully Blocked");
    }

    private Object likers(Call call) throws Exception {
        Store.Post post = store.post(call.integer("common_room_id"));
        return likeRows(call, post == null ? new HashSet<>() : post.likes);
    }

    private Object commentLikers(Call call) throws Exception {
        Store.Comment comment = store.comment(call.integer("comment_id"));
        return likeRows(call, comment == null ? new HashSet<>() : comment.likes);
    }

    private JSONObject likeRows(Call call, Set<Integer> likes) throws Exception {
        int viewer = viewer(call);
        JSONArray rows = new JSONArray();
        synchronized (store) {
            for (int id : likes) {
                Store.User liker = store.users.get(id);
                if (liker != null) {
                    rows.put(new JSONObject().put("user_id", liker.id).put("username", liker.username)
                            .put("userimage", liker.image).put("country_code", liker.countryCode)
                            .put("blocked", liker.deactivated || store.blocked(viewer, liker.id) ? "Y" : "N"));
                }
            }
        }
        return status(true, "Success").put("likes", rows);
    }

    private Object comments(Call call) throws Exception {
        int viewer = viewer(call);
        Store.Post post = store.post(call.integer("common_room_id"));
        if (post == null) {
            return status(false, "This post is no longer available").put("comments", new JSONArray());
        }
        JSONArray rows = new JSONArray();
        synchronized (store) {
            for (Store.Comment comment : store.comments) {
                Store.User author = store.users.get(comment.userId);
                if (comment.postId != post.id || author == null || store.blocked(viewer, author.id)) {
                    continue;
                }
                int votes = 0;
                for (int vote : comment.votes.values()) {
                    votes += vote == 1 ? 1 : -1;
                }
                Integer mine = comment.votes.get(viewer);
                rows.put(new JSONObject().put("id", comment.id).put("ago", Feed.ago(comment.date))
                        .put("blocked", author.deactivated ? "Y" : "N").put("comment", comment.text)
                        .put("comment_date", Store.format(comment.date, "yyyy/MM/dd HH:mm"))
                        .put("age", author.age()).put("gender", author.gender).put("nationality", author.nationality)
                        .put("country_code", author.countryCode).put("user_id", author.id)
                        .put("userimage", author.image).put("username", author.username)
                        .put("likes_count", comment.likes.size())
                        .put("is_liked", comment.likes.contains(viewer) ? "Y" : "N")
                        .put("vote_count", votes).put("vote_status", mine == null ? 0 : mine));
            }
        }
        return status(true, "Success").put("comments", rows);
    }

    private Object comment(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Store.Post post = store.post(call.integer("common_room_id"));
        String text = call.text("comment");
        if (user == null || post == null) {
            return status(false, "This post is no longer available");
        } else if (text.trim().isEmpty()) {
            return status(false, "Please add your comment");
        }
        Store.Comment comment = new Store.Comment();
        comment.id = store.ids.incrementAndGet();
        comment.postId = post.id;
        comment.userId = user.id;
        comment.text = text;
        synchronized (store) {
            store.comments.add(comment);
            store.event(3, user.id, post.userId, post.id).commentId = comment.id;
        }
        return status(true, "Comment added").put("comment_id", comment.id);
    }

    private Object deleteComment(Call call) throws Exception {
        Store.User user = store.user(call.accessUser);
        Store.Comment comment = store.comment(call.integer("comment_id"));
        Store.Post post = comment == null ? null : store.post(comment.postId);
        if (comment == null) {
            return status(false, "This comment is no longer available");
        } else if (user == null || comment.userId != user.id && (post == null || post.userId != user.id)) {
            return status(false, "Only its author or the post's author can delete a comment");
        }
        synchronized (store) {
            store.comments.remove(comment);
            store.events.removeIf(e -> (e.type == 3 || e.type == 4 || e.type == 11) && e.commentId == comment.id);
        }
        return status(true, "Comment Deleted");
    }

    private Object likeComment(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Store.Comment comment = store.comment(call.integer("comment_id"));
        if (user == null || comment == null) {
            return status(false, "This comment is no longer available");
        }
        synchronized (store) {
            if (comment.likes.remove(user.id)) {
                store.events.removeIf(e -> e.type == 4 && e.actor == user.id && e.commentId == comment.id);
            } else {
                comment.likes.add(user.id);
                store.event(4, user.id, comment.userId, comment.postId).commentId = comment.id;
            }
            return status(true, "Success").put("is_liked", comment.likes.contains(user.id) ? "Y" : "N")
                    .put("likes_count", comment.likes.size());
        }
    }

    /** Sets the voter's vote on an answer: type 1 up, 2 down, 3 cancel; an upvote earns its author points. */
    private Object vote(Call call) throws Exception {
        Store.User user = call.actor(store, "user_id");
        Store.Comment comment = store.comment(call.integer("comment_id"));
        Store.Post post = comment == null ? null : store.post(comment.postId);
        int type = call.integer("type");
        if (user == null || comment == null || post == null) {
            return status(false, "This answer is no longer available");
        } else if (post.type != 3) {
            return status(false, "Only answers to a question can be voted on");
        } else if (comment.userId == user.id) {
            return status(false, "You can't vote on your own answer");
        } else if (type < 1 || type > 3) {
            return status(false, "Unknown vote");
        }
        synchronized (store) {
            Integer before = type == 3 ? comment.votes.remove(user.id) : comment.votes.put(user.id, type);
            Store.User author = store.users.get(comment.userId);
            boolean wasUp = before != null && before == 1, isUp = type == 1;
            if (author != null && isUp && !wasUp) {
                author.points += UPVOTE_POINTS;
                Store.Event event = store.event(11, author.id, author.id, post.id);
                event.commentId = comment.id;
                event.points = UPVOTE_POINTS;
            } else if (author != null && wasUp && !isUp) {
                author.points -= UPVOTE_POINTS;
                for (Iterator<Store.Event> it = store.events.iterator(); it.hasNext(); ) {
                    Store.Event e = it.next();
                    if (e.type == 11 && e.commentId == comment.id) {
                        it.remove();
                        break;
                    }
                }
            }
        }
        return status(true, "Vote saved");
    }

    private static JSONObject status(boolean ok, String message) throws Exception {
        return new JSONObject().put("status", ok).put("message", message);
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
