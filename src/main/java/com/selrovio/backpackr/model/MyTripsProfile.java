/*
 * Mutable bean of four display strings, a user id and a view flag, filled only through setters
 * because no constructor exists. Strings start null and view starts false, the reverse of Friends,
 * where view defaults to true. No accessor converts or checks its value.
 */
package com.selrovio.backpackr.model;

public class MyTripsProfile {
    String userLogo,userName,tripDate,downTo,user_id;
    boolean view;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public String getDownTo() {
        return downTo;
    }

    public void setDownTo(String downTo) {
        this.downTo = downTo;
    }
}
