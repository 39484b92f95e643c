package io.casper.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.casper.android.R;
import io.casper.android.fragments.SettingsFragment;

/**
 * Hosts the settings screens: the root SettingsFragment (R.xml.settings) in R.id.content, with
 * each category's screen stacked on top by the fragment itself. Back leaves one screen at a time.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The navigation icon goes through onBackPressed, so it also closes one screen at a time.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // the framework restores the fragments on re-creation
        if (savedInstanceState == null) {
            // The root screen is not on the back stack, so popping never removes it.
            getFragmentManager().beginTransaction()
                    .add(R.id.content, SettingsFragment.newInstance(R.xml.settings))
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // the screens are framework fragments: back closes the top one first
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
