/*
 * Stand-in for Google Maps Android API v1-style classes (com.google.android.gms:play-services-maps):
 * the artifact is not served by any registry reachable here (and its later versions no longer have
 * SupportMapFragment.getMap()). The map keeps markers, camera and listeners but draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng);
    }
}
