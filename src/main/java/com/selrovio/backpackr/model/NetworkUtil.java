/*
 * Generic result holder that pairs a success flag and a message with an untyped data payload.
 * Callers must cast getData to the type they expect, and status starts false.
 */
package com.selrovio.backpackr.model;

public class NetworkUtil {
    boolean status;
    String status_messege;
    Object data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getStatus_messege() {
        return status_messege;
    }

    public void setStatus_messege(String status_messege) {
        this.status_messege = status_messege;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
