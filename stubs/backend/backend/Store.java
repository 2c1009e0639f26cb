/*
 * Part of the backend stand-in: what the server remembers, in memory, for as long as it runs.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

class Store {

    static class User {
        int id;
        String username = "", password = "", email = "", fullName = "", nationality = "", countryCode = "";
        String about = "", downTo = "1,2,3,4,5,6,7", dob = "", facebookId = "", gender = "M", gcmId = "";
        String image = "", coverImage = "", currentLocation = "";
        String lat = "0", lng = "0";
        boolean deactivated, adminBlocked;
        Date joined = new Date(), lastOnline = new Date();
        /** Profile texts as the app sent them (URL-encoded, Java-escaped); "" when unset. */
        String bio = "", favCountry = "", interest = "";
        String twitterId = "";
        int points;
        /** The user's settings (get_user_setting keys); exclusive categories as "1,2,...". */
        Map<String, String> settings = new HashMap<>();

        String age() {
            if (dob.length() < 4) {
                return "";
            }
            try {
                return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(dob.substring(0, 4)));
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }

    /** A friend request from one user to another; accepted makes them friends. */
    static class Relation {
        int from, to;
        boolean accepted;
    }

    static class Post {
        int id, userId, type = 1;
        /** The text as the app shows it after unescapeJava: stored Java-escaped. */
        String message = "", countryCode = "", postFrom = "G";
        String lat = "", lng = "";
        Date date = new Date();
        Set<Integer> likes = new HashSet<>();
    }

    static class Comment {
        int id, postId, userId;
        String text = "";
        Date date = new Date();
        Set<Integer> likes = new HashSet<>();
        /** The vote of each user: 1 up, 2 down. */
        Map<Integer, Integer> votes = new HashMap<>();
    }

    /** A stamp in a passport; an offer (a stamp still to claim) has claimed false. */
    static class Stamp {
        int id, userId;
        String code = "", country = "", visitedDate = "";
        double red, green, blue;
        int fontSize = 20, xPos;
        boolean claimed;
    }

    static class Trip {
        int id, userId;
        String city = "", country = "", countryCode = "", lat = "", lng = "";
        /** yyyy/M/d, "" for an open end. */
        String fromDate = "", toDate = "";
    }

    /** Something a user did, from which the feeds are made (types of AppConfig: 1 post ... 11 points). */
    static class Event {
        int id, type, actor, owner, aboutId, commentId, points;
        String countryCode = "", fromDate = "", toDate = "", title = "";
        Date date = new Date();
    }

    static class Message {
        int id, from, to, type = 1;
        String text = "", image = "";
        boolean read, deletedByFrom, deletedByTo;
        Date date = new Date();
    }

    final String base;
    final AtomicInteger ids = new AtomicInteger(100);
    final Map<Integer, User> users = new HashMap<>();
    final List<Relation> relations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Stamp> stamps = new ArrayList<>();
    final List<Trip> trips = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    /** "viewer:blocked" for each user a viewer blocked in the common room and feeds. */
    final Set<String> blocks = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

    Store(String base) {
        this.base = base;
    }

    synchronized User user(String id) {
        try {
            return users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized User userWhere(Predicate<User> test) {
        for (User user : users.values()) {
            if (test.test(user)) {
                return user;
            }
        }
        return null;
    }

    synchronized User add(User user) {
        user.id = ids.incrementAndGet();
        users.put(user.id, user);
        return user;
    }

    synchronized Event event(int type, int actor, int owner, int aboutId) {
        Event event = new Event();
        event.id = ids.incrementAndGet();
        event.type = type;
        event.actor = actor;
        event.owner = owner;
        event.aboutId = aboutId;
        events.add(event);
        return event;
    }

    synchronized boolean blocked(int viewer, int other) {
        return blocks.contains(viewer + ":" + other);
    }

    synchronized boolean friends(int a, int b) {
        for (Relation relation : relations) {
            if (relation.accepted && (relation.from == a && relation.to == b || relation.from == b && relation.to == a)) {
                return true;
            }
        }
        return false;
    }

    synchronized Post post(int id) {
        for (Post post : posts) {
            if (post.id == id) {
                return post;
            }
        }
        return null;
    }

    synchronized Comment comment(int id) {
        for (Comment comment : comments) {
            if (comment.id == id) {
                return comment;
            }
        }
        return null;
    }

    synchronized int commentCount(int postId) {
        int count = 0;
        for (Comment comment : comments) {
            if (comment.postId == postId) {
                count++;
            }
        }
        return count;
    }

    String newToken() {
        return UUID.randomUUID().toString();
    }

    /** Keeps an uploaded image and gives its address on this server; a "_thumb" one is also served without it. */
    synchronized String saveFile(byte[] bytes, String suffix) {
        String name = UUID.randomUUID().toString().replace("-", "") + suffix + ".png";
        files.put(name, bytes);
        if (suffix.equals("_thumb")) {
            files.put(name.replace("_thumb", ""), bytes);
        }
        return base + "/files/" + name;
    }

    synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** An image for a picture that lives off this machine, which the server can't fetch. */
    String keepLocal(String url) {
        if (url.startsWith(base)) {
            return url;
        }
        return url.isEmpty() ? "" : base + "/flags/" + Math.abs(url.hashCode()) + ".png";
    }

    static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }
}
