/*
 * Stand-in for the Google Maps camera move (the maps service can't be had here): a new centre
 * for the stand-in map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;

    CameraUpdate(LatLng target) {
        mTarget = target;
    }
}
