package com.selrovio.backpackr;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for every Geocoder the app makes (robolectric.properties): the host's
 * position is in Paris, France.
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
        Address address = new Address(Locale.US);
        address.setCountryCode("FR");
        address.setCountryName("France");
        address.setLocality("Paris");
        address.setLatitude(HostApplication.LATITUDE);
        address.setLongitude(HostApplication.LONGITUDE);
        return Collections.singletonList(address);
    }
}
