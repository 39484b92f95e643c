/*
 * Shows a Google map where the user picks one point by tapping the map, by following the device's
 * my-location fix, or by choosing a place from the Places autocomplete screen. The chosen point
 * goes back to the caller as latitude and longitude string extras. onCreate requests the map
 * asynchronously, and onMapReady attaches the listeners, so the map callbacks start only after the
 * map arrives. All three input paths go through setLocation, which keeps the single marker and the
 * two selected-coordinate fields in step, while mUseMyLocation decides whether location fixes may
 * overwrite the selection.
 */
package io.casper.android.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.CasperAdManager;

public class LocationPickerActivity extends BaseActivity implements GoogleMap.OnMapClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMyLocationChangeListener,
        OnMapReadyCallback {
    private static final String TAG = "LocationPickerActivity";
    /**
     * Keys of the result extras; the values are strings made with String.valueOf, so a caller must
     * parse them back to double, e.g. "48.85" becomes 48.85.
     */
    public static final String LOCATION_LATITUDE = "latitude";
    public static final String LOCATION_LONGITUDE = "longitude";

    private Context mContext;
    private CasperAdManager mAdManager;
    private Toolbar mToolbar;
    private GoogleMap mGoogleMap;

    /**
     * Set to true when the my-location button is pressed and to false after a map tap or an
     * autocomplete pick; location updates move the selection only while it is true.
     */
    private boolean mUseMyLocation;
    /**
     * Both coordinates stay 0 until setLocation first runs, and the done action reads the pair 0,0
     * as nothing selected.
     */
    private double mSelectedLatitude;
    private double mSelectedLongitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        mContext = LocationPickerActivity.this;
        mAdManager = new CasperAdManager(mContext);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map is delivered later to onMapReady, and mGoogleMap stays null until then.
        mapFragment.getMapAsync(this);

        // check Google Play Services installed
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) != ConnectionResult.SUCCESS) {
            new MaterialDialog.Builder(mContext)
                    .title(R.string.title_error_occurred)
                    .content(R.string.error_google_play_services)
                    .positiveText(R.string.button_close)
                    .build()
                    .show();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        mGoogleMap.setOnMapClickListener(this);
        mGoogleMap.setOnMyLocationChangeListener(this);
        mGoogleMap.setOnMyLocationButtonClickListener(this);
        // Turning on the my-location layer shows the button handled in onMyLocationButtonClick and
        // starts the fixes delivered to onMyLocationChange.
        mGoogleMap.setMyLocationEnabled(true);
    }

    @Override
    public boolean onMyLocationButtonClick() {
        mUseMyLocation = true;
        // Returning false lets the map also run its default action of moving the camera to the
        // device's location.
        return false;
    }

    private void setLocation(LatLng latLng) {
        // Clearing first leaves exactly one marker on the map, the current selection.
        mGoogleMap.clear();

        MarkerOptions markerOptions = new MarkerOptions()
                .position(latLng);
        mGoogleMap.addMarker(markerOptions);

        mSelectedLatitude = latLng.latitude;
        mSelectedLongitude = latLng.longitude;

        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

        DebugLog.debugFormat(TAG, "setLocation latitude=%s longitude=%s", mSelectedLatitude, mSelectedLongitude);
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Fixes arrive repeatedly, so while the flag is set each one moves the marker and the
        // selection; a tap or a search result clears the flag and holds the chosen point.
        if (mUseMyLocation) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            setLocation(latLng);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        mUseMyLocation = false;
        setLocation(latLng);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_location_picker, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_search:
                try {
                    Intent searchintent = new PlaceAutocomplete.IntentBuilder(2)
                            .build(LocationPickerActivity.this);
                    startActivityForResult(searchintent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (Exception e) {
                    DebugLog.debug(TAG, "Launching PlaceAutocomplete failed with Exception", e);
                    Toast.makeText(mContext, "Failed to Launch Search", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_done:
                // send back result
                if (mSelectedLatitude == 0 && mSelectedLongitude == 0) {
                    Toast.makeText(mContext, "Please select a Location", Toast.LENGTH_SHORT).show();
                } else {
                    Bundle extras = new Bundle();
                    extras.putString(LOCATION_LATITUDE, String.valueOf(mSelectedLatitude));
                    extras.putString(LOCATION_LONGITUDE, String.valueOf(mSelectedLongitude));

                    Intent resultIntent = new Intent();
                    resultIntent.putExtras(extras);

                    // The caller reads the two string extras under LOCATION_LATITUDE and
                    // LOCATION_LONGITUDE from this intent.
                    setResult(RESULT_OK, resultIntent);

                    finish();
                }
                break;
            default:
                status = false;
                break;
        }

        return status;
    }

    /**
     * Request code that onActivityResult matches to recognise the autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and a cancelled autocomplete, pass through without
        // changing the selection.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {

            if (resultCode == RESULT_OK) {
                //noinspection deprecation
                Place place = PlaceAutocomplete.getPlace(mContext, data);

                // Clearing the flag stops later location fixes from replacing the searched place.
                mUseMyLocation = false;

                setLocation(place.getLatLng());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // result code 2 is the error result of PlaceAutocomplete
                //noinspection deprecation
                Status status = PlaceAutocomplete.getStatus(this, data);
                DebugLog.debugFormat(TAG, "PlaceAutocomplete returned Error Result: %s", status.getStatusMessage());
            }
        }
    }
}
