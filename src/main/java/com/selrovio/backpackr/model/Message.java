/*
 * Mutable chat message record with two constructors. The short one takes a single message's ids,
 * text, date, and read and delete state. The long one also carries the other party's name and
 * images, an unread count, a status, and the contact, block and view flags. Fields neither
 * constructor sets, such as the image name, an in-memory Bitmap and the new-message flag, are
 * filled through setters. getMessage is the only accessor that transforms its field, unescaping
 * Java escape sequences on each read.
 */
package com.selrovio.backpackr.model;

import android.graphics.Bitmap;

import org.apache.commons.lang3.StringEscapeUtils;

public class Message {
    String id, sender_id, receiver_id, message, date, read_status, sender_delete, receiver_delete, username, userid, img_name;
    String userimage, loginimage, unread_count, ago, msg_status;
    /**
     * Holds a decoded image rather than a path; neither constructor sets it, so it is null until
     * setImageMsg is called.
     */
    Bitmap imageMsg;
    /**
     * new_message starts false and no constructor touches it. view stays false after the short
     * constructor but is taken from the argument in the long one.
     */
    boolean contact_men, contact_women, contact_friends, blocked,new_message=false,view;
    /**
     * type starts at 1 for every instance, and neither constructor sets it, so only setType
     * changes it.
     */
    int type = 1;

    /**
     * Sets nine fields only. userid, username, both image fields, unread_count and msg_status stay
     * null, and the contact, block and view flags stay false.
     */
    public Message(String id, String sender_id, String receiver_id, String message, String date,
                   String read_status, String sender_delete, String receiver_delete, String ago) {
        this.id = id;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.message = message;
        this.date = date;
        this.read_status = read_status;
        this.sender_delete = sender_delete;
        this.receiver_delete = receiver_delete;
        this.ago = ago;
    }

    /**
     * Takes twenty positional values. Here userid comes second and msg_status sits between
     * read_status and sender_delete, unlike the short form. Almost every text argument is a
     * String, so callers must match this order exactly; swapped values still compile.
     */
    public Message(String id, String userid, String sender_id, String receiver_id, String message, String date,
                   String read_status, String msg_status, String sender_delete, String receiver_delete,
                   String username, String userimage, String loginimage, String unread_count, String ago,
                   boolean contact_men, boolean contact_women, boolean contact_friends, boolean blocked,boolean view) {
        this.id = id;
        this.userid = userid;
        this.sender_id = sender_id;
        this.receiver_id = receiver_id;
        this.message = message;
        this.date = date;
        this.read_status = read_status;
        this.msg_status = msg_status;
        this.sender_delete = sender_delete;
        this.receiver_delete = receiver_delete;
        this.username = username;
        this.userimage = userimage;
        this.loginimage = loginimage;
        this.unread_count = unread_count;
        this.ago = ago;
        this.contact_men = contact_men;
        this.contact_women = contact_women;
        this.contact_friends = contact_friends;
        this.blocked = blocked;
        this.view = view;
    }

    public boolean isNew_message() {
        return new_message;
    }

    public void setNew_message(boolean new_message) {
        this.new_message = new_message;
    }

    public String getImg_name() {
        return img_name;
    }

    public void setImg_name(String img_name) {
        this.img_name = img_name;
    }

    public Bitmap getImageMsg() {
        return imageMsg;
    }

    public void setImageMsg(Bitmap imageMsg) {
        this.imageMsg = imageMsg;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }


    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    /**
     * A stored backslash followed by n comes back as a line break. If unescaping throws, the stack
     * trace is printed and the stored text is returned unchanged. setMessage stores text as given,
     * so the field keeps the escaped form.
     */
    public String getMessage() {
        String msg = message;
        try {

            return StringEscapeUtils.unescapeJava(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRead_status() {
        return read_status;
    }

    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }

    public String getMsg_status() {
        return msg_status;
    }

    public void setMsg_status(String msg_status) {
        this.msg_status = msg_status;
    }

    public String getSender_delete() {
        return sender_delete;
    }

    public void setSender_delete(String sender_delete) {
        this.sender_delete = sender_delete;
    }

    public String getReceiver_delete() {
        return receiver_delete;
    }

    public void setReceiver_delete(String receiver_delete) {
        this.receiver_delete = receiver_delete;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }
    public String getLoginimage() {
        return loginimage;
    }

    public void setLoginimage(String loginimage) {
        this.loginimage = loginimage;
    }
    /**
     * The unread count is kept as text, so callers must parse it before doing arithmetic.
     */
    public String getUnread_count() {
        return unread_count;
    }

    public void setUnread_count(String unread_count) {
        this.unread_count = unread_count;
    }
    public String getAgo() {
        return ago;
    }

    public void setAgo(String ago) {
        this.ago = ago;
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

    public boolean isContact_friends() {
        return contact_friends;
    }

    public void setContact_friends(boolean contact_friends) {
        this.contact_friends = contact_friends;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }
}
