/*
 * Record of a city id, name, latitude and longitude, all kept as strings and given once through
 * the constructor, with no setters. It is Serializable, and toString returns only the name, so
 * converting a City to text yields its name.
 */
package com.selrovio.backpackr.model;

import java.io.Serializable;

public class City implements Serializable {
    String city_id,city_name,lat,lng;

    public City(String city_id, String city_name, String lat, String lng) {
        this.city_id = city_id;
        this.city_name = city_name;
        this.lat = lat;
        this.lng = lng;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return city_name;
    }
}
