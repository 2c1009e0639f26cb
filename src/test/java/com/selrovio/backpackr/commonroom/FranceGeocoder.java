package com.selrovio.backpackr.commonroom;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.selrovio.backpackr.HostApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder for every Geocoder the app makes: the host's position is in Paris,
 * France. (Robolectric's ShadowGeocoder keeps its answer per instance, so the one the host seeds
 * doesn't reach the Geocoders that CountryFragment and AddCommonRoomActivity create.)
 */
@Implements(Geocoder.class)
public class FranceGeocoder {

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
