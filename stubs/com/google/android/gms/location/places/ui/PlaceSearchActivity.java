/*
 * The screen of the Google Places search stand-in (the places service can't be had here): the user
 * types a place name or "latitude, longitude". Coordinates are taken as they are; a name is looked
 * up with the framework Geocoder. The answer goes back as the activity result PlaceAutocomplete
 * reads; nothing found gives RESULT_ERROR with a message.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Locale;

public class PlaceSearchActivity extends Activity {

    private EditText mQueryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        mQueryText = new EditText(this);
        mQueryText.setHint("Place, or latitude, longitude");
        mQueryText.setSingleLine(true);
        layout.addView(mQueryText);

        Button searchButton = new Button(this);
        searchButton.setText("Search");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mQueryText.getText().toString().trim());
            }
        });
        layout.addView(searchButton);

        setContentView(layout);
    }

    private void search(final String query) {
        String[] parts = query.split(",");
        if (parts.length == 2) {
            try {
                double latitude = Double.parseDouble(parts[0].trim());
                double longitude = Double.parseDouble(parts[1].trim());
                if (Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180) {
                    answer(latitude, longitude);
                    return;
                }
            } catch (NumberFormatException e) {
                // not coordinates: look the text up as a name
            }
        }
        if (query.isEmpty() || !Geocoder.isPresent()) {
            fail(query);
            return;
        }
        // The geocoder may block on the network, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    List<Address> addresses = new Geocoder(PlaceSearchActivity.this, Locale.getDefault())
                            .getFromLocationName(query, 1);
                    if (addresses != null && !addresses.isEmpty() && addresses.get(0).hasLatitude()) {
                        found = addresses.get(0);
                    }
                } catch (Exception e) {
                    found = null;
                }
                final Address address = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (address == null) {
                            fail(query);
                        } else {
                            answer(address.getLatitude(), address.getLongitude());
                        }
                    }
                });
            }
        }).start();
    }

    private void answer(double latitude, double longitude) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude);
        data.putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    private void fail(String query) {
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_STATUS_MESSAGE, "No place found for \"" + query + "\"");
        setResult(PlaceAutocomplete.RESULT_ERROR, data);
        finish();
    }
}
