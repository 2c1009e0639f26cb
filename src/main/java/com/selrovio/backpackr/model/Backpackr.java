/*
 * Plain data holder for one user row: string fields for image, id, distance and flag URL, and
 * boolean flags for contact preferences, blocked and online. Nothing is parsed or checked, so
 * distance stays text exactly as it was set.
 */
package com.selrovio.backpackr.model;

public class Backpackr {
    String userimage, id, distance, flagURL;
    /**
     * Every flag starts false until its setter runs, so an unset user reads as not blocked and
     * offline.
     */
    boolean contact_men, contact_women, contact_friends, blocked, online;

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFlagURL() {
        return flagURL;
    }

    public void setFlagURL(String flagURL) {
        this.flagURL = flagURL;
    }

    public void setContact_men(boolean contact_men) {
        this.contact_men = contact_men;
    }

    public void setContact_women(boolean contact_women) {
        this.contact_women = contact_women;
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

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
