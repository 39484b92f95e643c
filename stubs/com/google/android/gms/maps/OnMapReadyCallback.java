/*
 * Stand-in for the Google Maps ready callback (the maps service can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
