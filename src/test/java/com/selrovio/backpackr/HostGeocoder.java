package com.selrovio.backpackr;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Places;

/**
 * The device's geocoder for every Geocoder the app makes (robolectric.properties): a position is
 * at the nearest of the places the backend stand-in knows (stubs/backend/places.txt).
 */
@Implements(Geocoder.class)
public class HostGeocoder {

    @Implementation
    protected void __constructor__(Context context, Locale locale) {
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Places.Place nearest = null;
        float[] metres = new float[1];
        float best = Float.MAX_VALUE;
        for (Places.Place place : Places.PLACES) {
            Location.distanceBetween(latitude, longitude, place.lat, place.lng, metres);
            if (metres[0] < best) {
                best = metres[0];
                nearest = place;
            }
        }
        Address address = new Address(Locale.US);
        address.setCountryCode(nearest.countryCode);
        address.setCountryName(nearest.description.substring(nearest.description.lastIndexOf(',') + 1).trim());
        address.setLocality(nearest.city());
        address.setLatitude(nearest.lat);
        address.setLongitude(nearest.lng);
        return Collections.singletonList(address);
    }
}
