/*
 * Part of the backend stand-in: feed items made from what users did (Store.Event), in the item
 * schema the app's feed parsers read; newest first, ten a page.
 */
package backend;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

class Feed {
    static final int PAGE_SIZE = 10;

    private final Store store;

    Feed(Store store) {
        this.store = store;
    }

    /** Page {@code page} of the events that pass {@code test}, as the viewer sees them. */
    JSONArray page(int viewer, int page, Predicate<Store.Event> test) throws Exception {
        List<JSONObject> items = new ArrayList<>();
        synchronized (store) {
            for (int i = store.events.size() - 1; i >= 0; i--) {
                Store.Event event = store.events.get(i);
                if (test.test(event) && !store.blocked(viewer, event.actor)) {
                    JSONObject item = item(event, viewer);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }
        JSONArray array = new JSONArray();
        for (int i = page * PAGE_SIZE; i < items.size() && i < (page + 1) * PAGE_SIZE; i++) {
            array.put(items.get(i));
        }
        return array;
    }

    /** The item for one event, or null when what it was about is gone. */
    private JSONObject item(Store.Event event, int viewer) throws Exception {
        Store.User actor = store.users.get(event.actor);
        Store.User owner = store.users.get(event.owner);
        if (actor == null || owner == null) {
            return null;
        }
        String name = actor.username;
        String content;
        JSONObject item = new JSONObject();
        switch (event.type) {
            case 1:
            case 2:
            case 3: {
                Store.Post post = store.post(event.aboutId);
                if (post == null) {
                    return null;
                }
                content = event.type == 1 ? name + " posted in the Common Room"
                        : (event.type == 2 ? name + " liked " : name + " commented on ")
                        + (post.userId == viewer ? "your post" : store.users.get(post.userId).username + "'s post");
                item.put("room_message", post.message).put("is_liked", post.likes.contains(viewer) ? "Y" : "N")
                        .put("likes_count", post.likes.size()).put("comments_count", store.commentCount(post.id))
                        .put("common_room_id", post.id).put("post_type", post.type);
                break;
            }
            case 4: {
                Store.Comment comment = store.comment(event.commentId);
                if (comment == null) {
                    return null;
                }
                content = name + " liked a comment";
                item.put("room_message", comment.text).put("is_liked", comment.likes.contains(viewer) ? "Y" : "N")
                        .put("likes_count", comment.likes.size()).put("comment_id", comment.id)
                        .put("comment_user_id", comment.userId);
                break;
            }
            case 5:
                content = name + " is near you";
                break;
            case 6:
                content = "An exclusive near you: " + event.title;
                item.put("title", event.title).put("offer_title", event.title).put("excl_category", event.points);
                break;
            case 7:
                content = name + " got a stamp: " + event.title;
                item.put("country_code", event.countryCode);
                break;
            case 8:
                content = name + " is travelling to " + event.title;
                item.put("country_code", event.countryCode).put("from_date", event.fromDate).put("to_date", event.toDate);
                break;
            case 9:
                content = name + " and " + owner.username + " are now friends";
                break;
            case 10:
                content = name + " joined Backpackr";
                break;
            default:
                content = name + " earned " + event.points + " points";
                break;
        }
        return item.put("about_id", event.aboutId).put("notify_from", actor.id).put("username", actor.username)
                .put("full_name", actor.fullName).put("ago", ago(event.date))
                .put("date", Store.format(event.date, "yyyy/MM/dd HH:mm")).put("nationality", actor.nationality)
                .put("userimage", actor.image).put("view", "Y")
                .put("content", URLEncoder.encode(StringEscapeUtils.escapeJava(content), "UTF-8"))
                .put("type", event.type).put("blocked", actor.deactivated ? "Y" : "N")
                .put("age", actor.age()).put("gender", actor.gender).put("points", event.points);
    }

    static String ago(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "just now";
        } else if (minutes < 60) {
            return minutes + " min ago";
        } else if (minutes < 60 * 24) {
            return minutes / 60 + " hours ago";
        }
        return minutes / (60 * 24) + " days ago";
    }
}
