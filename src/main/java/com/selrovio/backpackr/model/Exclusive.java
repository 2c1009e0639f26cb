/*
 * Serializable record of eleven fields, all given through the constructor; it declares no setters.
 * Two getters normalise numeric strings for display: getDistance rounds to a whole number and
 * getOffer_percentage drops the decimals. In both, null or the literal text "null" passes through
 * unchanged.
 */
package com.selrovio.backpackr.model;

import java.io.Serializable;

public class Exclusive implements Serializable {
    String distance, lat, lng, image, offer_id, offer_percentage, offer_title, offer_type, title;
    int excl_category, excl_id;

    public Exclusive(String distance, int excl_category, int excl_id, String image, String lat,
                     String lng, String offer_id, String offer_percentage, String offer_title, String offer_type, String title) {
        this.distance = distance;
        this.excl_category = excl_category;
        this.excl_id = excl_id;
        this.image = image;
        this.lat = lat;
        this.lng = lng;
        this.offer_id = offer_id;
        this.offer_percentage = offer_percentage;
        this.offer_title = offer_title;
        this.offer_type = offer_type;
        this.title = title;
    }

    public String getLng() {
        return lng;
    }

    public String getLat() {
        return lat;
    }

    /**
     * Math.round rounds half up, so "152.6" becomes "153" and "152.4" becomes "152". A non-numeric
     * value makes parseDouble throw NumberFormatException, which reaches the caller.
     */
    public String getDistance() {
        String meters;
        if (distance != null && !distance.equals("null")) {
            double distance1 = Double.parseDouble(distance);
            meters = Math.round(distance1) +"";

            return meters;
        }
        return distance;
    }

    public int getExcl_category() {
        return excl_category;
    }

    public int getExcl_id() {
        return excl_id;
    }

    public String getImage() {
        return image;
    }

    /**
     * The %.0f format keeps no decimals, so "25.4" gives "25"; the same null and "null" check as
     * getDistance applies.
     */
    public String getOffer_percentage() {
        String percent;
        if (offer_percentage != null && !offer_percentage.equals("null")) {
            double offr = Double.parseDouble(offer_percentage);
             percent = String.format("%.0f", offr);

            return percent;
        }
        return offer_percentage;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public String getOffer_type() {
        return offer_type;
    }

    public String getTitle() {
        return title;
    }
}
