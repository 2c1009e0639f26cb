/*
 * Mutable bean for one person entry: name, image, flag, country and distance strings plus follow,
 * contact-preference and block flags, all set through setters. No constructor is declared, so the
 * strings start null and the booleans start false, except view, which starts true.
 */
package com.selrovio.backpackr.model;

public class Friends {
String login_id,friendName, distance, friendImageURL, flagURL,countryName,follower;
    /**
     * The follow flag is exposed as isFollwer and setFollwer. The separate follower String is a
     * different field, and nothing in this class keeps the two consistent.
     */
    boolean isFollwer, contact_friends, contact_men, contact_women,blocked;

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public boolean isFollwer() {
        return isFollwer;
    }

    public void setFollwer(boolean follwer) {
        isFollwer = follwer;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    /**
     * Unlike every other boolean here, view defaults to true, so an entry counts as visible until
     * setView(false) is called. It is declared mid-class but is initialised with the instance like
     * the rest.
     */
    boolean view=true;

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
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

    public String getLogin_id() {
        return login_id;
    }

    public void setLogin_id(String login_id) {
        this.login_id = login_id;
    }

    public String getFlagURL() {
        return flagURL;
    }

    public void setFlagURL(String flagURL) {
        this.flagURL = flagURL;
    }

    public String getFriendImageURL() {
        return friendImageURL;
    }

    public void setFriendImageURL(String friendImageURL) {
        this.friendImageURL = friendImageURL;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
