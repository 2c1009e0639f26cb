/*
 * Stand-in for Google Maps Android API v1-style classes (com.google.android.gms:play-services-maps):
 * the artifact is not served by any registry reachable here (and its later versions no longer have
 * SupportMapFragment.getMap()). The map keeps markers, camera and listeners but draws nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /** The map draws nothing, so there are no zoom controls to show or hide. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
