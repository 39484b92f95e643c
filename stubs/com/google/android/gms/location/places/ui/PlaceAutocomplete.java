/*
 * Stand-in for the Google Places search entry point (the places service can't be had here): the
 * intent opens the stand-in PlaceSearchActivity, and its result is read back as a Place, or as a
 * Status (from the served play-services-basement) when the result code is RESULT_ERROR.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlaceAutocomplete {

    /** The result code of a search that found nothing. */
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_LATITUDE = "place_latitude";
    static final String EXTRA_LONGITUDE = "place_longitude";
    static final String EXTRA_STATUS_MESSAGE = "status_message";
    /** The status code the Places API uses for an error with no finer code. */
    static final int STATUS_ERROR = 13;

    private PlaceAutocomplete() {
    }

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlaceSearchActivity.class);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(new LatLng(
                intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static Status getStatus(Context context, Intent intent) {
        return new Status(STATUS_ERROR, intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }
}
