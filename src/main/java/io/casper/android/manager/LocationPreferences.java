/*
 * Keeps the last saved latitude and longitude as strings and refreshes the local geofilter table
 * from an asynchronous location-data request. On success the callback clears the table, drops
 * dynamic geofilters and lenses from the response list, stores what remains and reports that count
 * to an optional listener. On failure it logs the error and reports zero. The coordinate setters
 * and getters are independent of the refresh and only read or write their two preference keys.
 */
package io.casper.android.manager;

import android.content.Context;
import android.location.LocationManager;

import com.squareup.okhttp.Response;

import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.log.DebugLog;
import io.casper.android.update.prefs.PreferenceStore;
import io.casper.android.network.request.LocDataRequest;
import io.casper.android.snapchat.api.response.LocDataResponse;
import io.casper.android.api.model.SnapFilter;
import io.casper.android.cache.table.GeofilterTable;

import java.util.Iterator;
import java.util.List;

public class LocationPreferences extends PreferenceStore {

    private static final String TAG = "LocationManager";

    public static final String PREFERENCE_LOCATION_LATITUDE        = "pref_location_latitude";
    public static final String PREFERENCE_LOCATION_LONGITUDE       = "pref_location_longitude";

    /**
     * Shared table instance from GeofilterTable.getInstance(), written only by the refresh
     * callback.
     */
    private GeofilterTable mGeoFiltersTable;
    private LocationManager mAndroidLocationManager;

    public LocationPreferences(Context context) {
        super(context);

        // Set up our required instances.
        mGeoFiltersTable = GeofilterTable.getInstance();
        mAndroidLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

    }

    /**
     * The listener may be null. When one is given, it is called once per request from whichever
     * callback fires, with the number of filters stored.
     */
    public void refreshGeoFilters(final GeoFiltersUpdatedListener geoFiltersUpdatedListener) {
        new LocDataRequest(mContext).executeAsync(new ResponseCallback<LocDataResponse>() {
            @Override
            public void onFailure(Response response, Throwable throwable) {

                DebugLog.debug(TAG, "Updating GeoFilters failed with Exception", throwable);

                if (geoFiltersUpdatedListener != null) {
                    geoFiltersUpdatedListener.onGeoFiltersUpdated(0);
                }
            }

            @Override
            public void onSuccess(Response response, LocDataResponse locDataResponse) {

                // We should updated GeoFilters now.
                if (locDataResponse != null && locDataResponse.getFilterData() != null) {
                    // The table is emptied before the filter list is checked, so a response whose
                    // filter list is null leaves no geofilters stored and reports 0.
                    mGeoFiltersTable.deleteAll();

                    List<SnapFilter> mGeoFilters = locDataResponse.getFilterData().getFilters();

                    // Let's filter out any Dynamic GeoFilters and Lenses first.
                    if (mGeoFilters != null) {
                        // Removal goes through the iterator so the list can shrink while it is
                        // walked, and it edits the response's own list in place. Example: 5
                        // filters that include one lens and one dynamic geofilter leave 3 to
                        // insert, and the listener receives 3.
                        Iterator<SnapFilter> iterator = mGeoFilters.iterator();
                        while(iterator.hasNext()) {
                            SnapFilter snapFilter = iterator.next();
                            if (snapFilter.isDynamicGeofilter() || snapFilter.isLens()) {
                                iterator.remove();
                            }
                        }

                        mGeoFiltersTable.insertAll(mGeoFilters);
                    }

                    if (geoFiltersUpdatedListener != null) {
                        geoFiltersUpdatedListener.onGeoFiltersUpdated((mGeoFilters != null) ? mGeoFilters.size() : 0);
                    }
                } else if (geoFiltersUpdatedListener != null) {
                    // no filter data (or no 2xx answer): the caller still hears that none came
                    geoFiltersUpdatedListener.onGeoFiltersUpdated(0);
                }

            }
        });
    }

    public interface GeoFiltersUpdatedListener {
        public void onGeoFiltersUpdated(int filters);
    }

    public void setLatitude(String value) {
        setString(PREFERENCE_LOCATION_LATITUDE, value);
    }

    public void setLongitude(String value) {
        setString(PREFERENCE_LOCATION_LONGITUDE, value);
    }

    /**
     * Both getters fall back to an empty string, so callers must handle a location that was never
     * saved.
     */
    public String getLatitude() {
        return getString(PREFERENCE_LOCATION_LATITUDE, "");
    }

    public String getLongitude() {
        return getString(PREFERENCE_LOCATION_LONGITUDE, "");
    }

}
