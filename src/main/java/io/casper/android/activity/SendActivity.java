/*
 * Hosts a MediaSendFragment that receives all of the launching intent's extras, so callers put the
 * media details under the KEY_ constants declared here. onCreate returns early when ensureLoggedIn
 * reports false. Otherwise it creates the fragment on a fresh start or takes the restored one on
 * recreation, so mSendFragment refers to the fragment in the container in both cases. The search
 * menu action is forwarded to that fragment.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.MediaSendFragment;
import io.casper.android.manager.CasperAdManager;

public class SendActivity extends BaseActivity {
    /**
     * Extra keys expected in the intent bundle passed to MediaSendFragment.newInstance; this
     * activity reads none of them itself.
     */
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_MEDIA_TIME = "media_time";
    public static final String KEY_MEDIA_FILE = "media_file";
    public static final String KEY_MEDIA_FILE_THUMBNAIL = "media_file_thumbnail";

    private Context mContext;
    private CasperAdManager mAdManager;
    private Toolbar mToolbar;
    private FrameLayout mFragmentContainer;
    private MediaSendFragment mSendFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!ensureLoggedIn()) {
            return;
        }

        setContentView(R.layout.activity_fragment_container);

        mContext = SendActivity.this;
        mAdManager = new CasperAdManager(mContext);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // The whole extras bundle is passed along, which is null if the intent carried no
            // extras.
            mSendFragment = MediaSendFragment.newInstance(getIntent().getExtras());

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(mFragmentContainer.getId(), mSendFragment);
            fragmentTransaction.commit();
        } else {
            // reuse the fragment restored by the fragment manager
            mSendFragment = (MediaSendFragment) getSupportFragmentManager().findFragmentById(mFragmentContainer.getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_send, menu);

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
                // The reference stays null when onCreate returned early or no fragment was found
                // in the container, and in that case the search item does nothing.
                if (mSendFragment != null) {
                    mSendFragment.toggleSearch();
                }
                break;
            default:
                status = false;
                break;
        }

        return status;
    }
}
