/*
 * Stand-in for the Google Maps map object (the maps service can't be had here): keeps the
 * markers, the camera centre and the listeners of the stand-in map view, and follows the device
 * location through the framework LocationManager while the my-location layer is on.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationButtonClickListener {
        /** True when the listener handled the tap; false keeps the default camera move. */
        boolean onMyLocationButtonClick();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Context mContext;
    final List<LatLng> mMarkers = new ArrayList<>();
    LatLng mCameraTarget = new LatLng(0, 0);
    boolean mMyLocationEnabled;
    Location mMyLocation;
    private MapStandInView mView;
    private OnMapClickListener mOnMapClickListener;
    private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;
    private OnMyLocationChangeListener mOnMyLocationChangeListener;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onMyLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(Context context) {
        mContext = context;
    }

    void setView(MapStandInView view) {
        mView = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        mOnMyLocationButtonClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mOnMyLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enabled) {
                for (String provider : locationManager.getProviders(true)) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (mMyLocation == null || last.getTime() > mMyLocation.getTime())) {
                        onMyLocation(last);
                    }
                    locationManager.requestLocationUpdates(provider, 1000, 0, mLocationListener, Looper.getMainLooper());
                }
            } else {
                locationManager.removeUpdates(mLocationListener);
            }
        } catch (SecurityException e) {
            Log.w("GoogleMap", "no location permission", e);
        }
        invalidate();
    }

    public void clear() {
        mMarkers.clear();
        invalidate();
    }

    public void addMarker(MarkerOptions markerOptions) {
        mMarkers.add(markerOptions.getPosition());
        invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        invalidate();
    }

    void onMapTap(LatLng latLng) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(latLng);
        }
    }

    /**
     * Unless the listener handles it, the camera moves to the device location, which is reported
     * again as the map reports it on every fix.
     */
    void onMyLocationButtonTap() {
        if (mOnMyLocationButtonClickListener != null && mOnMyLocationButtonClickListener.onMyLocationButtonClick()) {
            return;
        }
        if (mMyLocation != null) {
            mCameraTarget = new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude());
            onMyLocation(mMyLocation);
        }
    }

    private void onMyLocation(Location location) {
        mMyLocation = location;
        if (mOnMyLocationChangeListener != null) {
            mOnMyLocationChangeListener.onMyLocationChange(location);
        }
        invalidate();
    }

    private void invalidate() {
        if (mView != null) {
            mView.invalidate();
        }
    }
}
