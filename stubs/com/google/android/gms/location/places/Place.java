/*
 * Stand-in for the Google Places result (the places service can't be had here): the position
 * found by the stand-in place search.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final LatLng mLatLng;

    public Place(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
