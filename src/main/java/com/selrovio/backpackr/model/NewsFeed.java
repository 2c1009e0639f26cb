/*
 * Mutable record for one feed item. The constructor fills ten core fields, and everything else,
 * such as dates, offer and room text, counts and contact flags, comes through setters. Text fields
 * start null, the counters and ids start at 0, and every boolean starts false. Two getters
 * transform text on read: getContent URL-decodes and then unescapes, and getRoom_message unescapes
 * with a fallback. The setters store values as given, so the fields keep their raw form.
 */
package com.selrovio.backpackr.model;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringEscapeUtils;

public class NewsFeed {

    String id, ago, content, country, cur_date, full_name,
            is_liked, notify_from,title,to_date,userimage,username,
            age,gender,from_date,country_code,offer_title,room_message,comment_user_id;
    /**
     * These counters and ids start at 0 rather than being constructor arguments, so a new item
     * reports zero likes and comments until setLikes_count and setComments_count are called.
     */
    int FeedType,excl_category=0,post_id=0,comment_id=0,likes_count=0,comments_count=0;
    /**
     * postType is declared without an initializer, so it also starts at 0.
     */
    int postType;
    /**
     * point is set only from the constructor's points argument and has no setter, so nothing
     * outside this package can change it after construction.
     */
    String point;
    boolean blocked,contact_men,contact_women,contact_friends;
    boolean view;

    /**
     * The feedType argument is stored in FeedType and points in point; the other eight arguments
     * go to fields of the same name. Every argument except feedType is a String, so swapping two
     * text values still compiles.
     */
    public NewsFeed(String ago, String content, String country, String cur_date, int feedType,
                    String full_name, String id, String userimage, String username, String points) {
        this.ago = ago;
        this.content = content;
        this.country = country;
        this.cur_date = cur_date;
        this.FeedType = feedType;
        this.full_name = full_name;
        this.id = id;
        this.userimage = userimage;
        this.username = username;
        this.point = points;
    }

    public String getPoint() {
        return point;
    }

    public int getComment_id() {
        return comment_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getNotify_from() {
        return notify_from;
    }

    public void setNotify_from(String notify_from) {
        this.notify_from = notify_from;
    }

    public String getComment_user_id() {
        return comment_user_id;
    }

    public void setComment_user_id(String comment_user_id) {
        this.comment_user_id = comment_user_id;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public boolean isContact_friends() {
        return contact_friends;
    }

    public void setContact_friends(boolean contact_friends) {
        this.contact_friends = contact_friends;
    }

    public boolean isContact_men() {
        return contact_men;
    }

    public void setContact_men(boolean contact_men) {
        this.contact_men = contact_men;
    }

    public boolean isContact_women() {
        return contact_women;
    }

    public void setContact_women(boolean contact_women) {
        this.contact_women = contact_women;
    }

    /**
     * URL-decodes first, so a plus becomes a space and each %XX sequence becomes its character; it
     * then turns Java escape sequences into characters. For example, Hi%21+there followed by a
     * backslash and n gives "Hi! there" and a line break. Decoding first lets an encoded
     * backslash, %5C, reach the unescape step. URLDecoder.decode without a charset uses the
     * platform default encoding. Nothing here catches errors, so a malformed percent sequence
     * throws IllegalArgumentException to the caller.
     */
    public String getContent() {
        return StringEscapeUtils.unescapeJava(URLDecoder.decode(content));
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCur_date() {
        return cur_date;
    }

    public void setCur_date(String cur_date) {
        this.cur_date = cur_date;
    }

    public int getExcl_category() {
        return excl_category;
    }

    public void setExcl_category(int excl_category) {
        this.excl_category = excl_category;
    }

    public int getFeedType() {
        return FeedType;
    }

    public void setFeedType(int feedType) {
        FeedType = feedType;
    }

    public String getFrom_date() {
        return from_date;
    }

    public void setFrom_date(String from_date) {
        this.from_date = from_date;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    /**
     * Unlike getContent, it does no URL decoding and catches failures: if unescaping throws, it
     * prints the trace and returns the raw text.
     */
    public String getRoom_message() {
        String msg = room_message;
        try {

            return StringEscapeUtils.unescapeJava(room_message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void setRoom_message(String room_message) {
        this.room_message = room_message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTo_date() {
        return to_date;
    }

    public void setTo_date(String to_date) {
        this.to_date = to_date;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * view starts false here, whereas Friends defaults it to true.
     */
    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }
}
