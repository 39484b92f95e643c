/*
 * Hosts a StoriesFragment below a toolbar and a banner ad, passing the launching intent's
 * "container" string extra on as the fragment's "container" argument. onCreate stops early when
 * ensureLoggedIn reports false, before any layout is set. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it. The toolbar's up arrow behaves
 * like the back key.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.StoriesFragment;
import io.casper.android.manager.CasperAdManager;

public class MyStoriesActivity extends BaseActivity {
    private Context mContext;
    private CasperAdManager mAdManager;
    private Toolbar mToolbar;
    private FrameLayout mFragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ensureLoggedIn()) {
            return;
        }

        setContentView(R.layout.activity_fragment_container);

        mContext = MyStoriesActivity.this;
        mAdManager = new CasperAdManager(mContext);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        setSupportActionBar(mToolbar);
        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the restored fragment already sits in the container, so adding another
        // here would stack a duplicate on top of it.
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle(1);
            // If the intent has no such extra, null is stored under the key.
            bundle.putString("container", getIntent().getStringExtra("container"));

            StoriesFragment storiesFragment = new StoriesFragment();
            storiesFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(mFragmentContainer.getId(), storiesFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Returning false leaves unhandled items to the default menu handling.
                status = false;
                break;
        }

        return status;
    }
}
