/*
 * Stand-in for the Google Maps marker options (the maps service can't be had here): a marker is
 * only a position on the stand-in map.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
