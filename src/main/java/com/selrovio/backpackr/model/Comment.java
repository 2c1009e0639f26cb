/*
 * Holds one posted comment: ten text fields fixed by the constructor, plus like and vote state
 * that start at defaults and change only through setters. getComment returns the stored text with
 * Java escape sequences turned back into characters. The class is Serializable, and every field is
 * a String or an int.
 */
package com.selrovio.backpackr.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;

public class Comment implements Serializable {
    String ago, blocked, comment, comment_date, common_room_id, country_code,id, user_id,userimage,username;
    /**
     * Like state is not a constructor argument, so each new instance starts with both counts at
     * "0" and liked at "N" until setters change them. The two counts are stored separately, and
     * nothing here keeps them in step.
     */
    String likecount="0",likeCountOrginal="0",liked="N";
    /**
     * Both vote fields start at 0 for a new instance.
     */
    int  voteStatus, voteCount;

    public Comment(String ago, String blocked, String comment, String comment_date, String common_room_id,
                   String country_code, String id, String user_id, String userimage, String username) {
        this.ago = ago;
        this.blocked = blocked;
        this.comment = comment;
        this.comment_date = comment_date;
        this.common_room_id = common_room_id;
        this.country_code = country_code;
        this.id = id;
        this.user_id = user_id;
        this.userimage = userimage;
        this.username = username;
    }


    public  String getLiked() {
        return liked;
    }

    public  void setLiked(String liked) {
       this.liked=liked;
    }

    public  String getLikecount() {
        return likecount;
    }

    public  void setLikecount(String likecount_count) {
        this.likecount=likecount_count;
    }

    public void setLikeCountOrginal(String likeCountOrginal) {
        this.likeCountOrginal = likeCountOrginal;
    }

    public String getLikeCountOrginal() {
        return likeCountOrginal;
    }

    public String getAgo() {
        return ago;
    }

    public String getBlocked() {
        return blocked;
    }

    /**
     * Unescapes on every call, so the stored field keeps its raw form; a stored backslash followed
     * by n comes back as a real line break. If unescaping throws, the stack trace is printed and
     * the raw text is returned.
     */
    public String getComment() {
        String msg = comment;
        try {

            return StringEscapeUtils.unescapeJava(comment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public String getComment_date() {
        return comment_date;
    }

    public String getCommon_room_id() {
        return common_room_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getUserimage() {
        return userimage;
    }

    public String getUsername() {
        return username;
    }

    public int getVoteStatus() {
        return voteStatus;
    }

    public void setVoteStatus(int voteStatus) {
        this.voteStatus = voteStatus;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
