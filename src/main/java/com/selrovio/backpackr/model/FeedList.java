/*
 * Mutable bean for one feed entry, filled field by field through setters because no constructor is
 * declared, so every String starts null and the comment count starts at 0. Most accessors pass
 * values straight through. getFeedStatus alone transforms its field, turning Java escape sequences
 * into characters on each read while the stored value stays raw. Likes are kept as text but
 * comments as an int, so callers handle the two counts differently.
 */
package com.selrovio.backpackr.model;

import org.apache.commons.lang3.StringEscapeUtils;

public class FeedList {

    private String block;
    private String username;
    private String id;
    private String feedUser_id;
    private String feederName;
    private String is_liked;
    private String type;
    private String profileurl;
    private String feederInfo;
    /**
     * Package-private rather than private like its neighbours, so classes in this package can read
     * or write it directly without the setter.
     */
    int feedCommnets;
    private String feedLikes;
    private String feedStatus;
    private String feedDate;

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getBlock() {
        return block;
    }

    public void setBlock(String block) {
        this.block = block;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFeedUser_id() {
        return feedUser_id;
    }

    public void setFeedUser_id(String feedUser_id) {
        this.feedUser_id = feedUser_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeederName() {
        return feederName;
    }

    public void setFeederName(String feederName) {
        this.feederName = feederName;
    }

    public String getFeedLikes() {
        return feedLikes;
    }

    public void setFeedLikes(String feedLikes) {
        this.feedLikes = feedLikes;
    }

    public int getFeedCommnets() {
        return feedCommnets;
    }

    public void setFeedCommnets(int feedCommnets) {
        this.feedCommnets = feedCommnets;
    }

    public String getFeederInfo() {
        return feederInfo;
    }

    public void setFeederInfo(String feederInfo) {
        this.feederInfo = feederInfo;
    }

    public String getProfileurl() {
        return profileurl;
    }

    public void setProfileurl(String profileurl) {
        this.profileurl = profileurl;
    }

    /**
     * A status holding a backslash followed by n comes back with a real line break. If unescaping
     * throws, the stack trace is printed and the stored text is returned as is.
     */
    public String getFeedStatus() {
        String msg = feedStatus;
        try {

            return StringEscapeUtils.unescapeJava(feedStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void setFeedStatus(String feedStatus) {
        this.feedStatus = feedStatus;
    }

    public String getFeedDate() {
        return feedDate;
    }

    public void setFeedDate(String feedDate) {
        this.feedDate = feedDate;
    }


}
