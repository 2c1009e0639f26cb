/*
 * Stand-in for Google Maps Android API v1-style classes (com.google.android.gms:play-services-maps):
 * the artifact is not served by any registry reachable here (and its later versions no longer have
 * SupportMapFragment.getMap()). The map keeps markers, camera and listeners but draws nothing.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
