/*
 * Hosts a FriendStoriesFragment for the story container named by the launching intent's container
 * extra, under a toolbar and ad banner. On first creation it builds the fragment with that name as
 * an argument. After recreation it looks up the fragment that the fragment manager restored, so
 * mStoriesFragment points at the fragment on screen in both cases. The save and mark-all-viewed
 * menu actions are forwarded to that fragment.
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
import io.casper.android.fragments.FriendStoriesFragment;
import io.casper.android.manager.CasperAdManager;

public class FriendStoriesActivity extends BaseActivity {

    private Context mContext;
    private Toolbar mToolbar;
    private CasperAdManager mAdManager;
    private FrameLayout mFragmentContainer;
    /**
     * Held so menu actions can reach the displayed fragment; it is assigned on both the
     * first-creation and the recreation path.
     */
    private FriendStoriesFragment mStoriesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the check fails nothing is set up, mStoriesFragment included.
        if (!ensureLoggedIn()) {
            return;
        }
        setContentView(R.layout.activity_fragment_container);
        mContext = this;
        mAdManager = new CasperAdManager(mContext);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
        setSupportActionBar(mToolbar);

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
        mAdManager.showBannerAd(adLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After recreation the fragment manager restores the existing fragment.
        if (savedInstanceState != null) {
            mStoriesFragment = (FriendStoriesFragment) getSupportFragmentManager().findFragmentById(mFragmentContainer.getId());
            return;
        }
        Bundle bundle = new Bundle(1);
        // The extra is copied as it is; if the intent has none, the argument is null.
        bundle.putString("container", getIntent().getStringExtra("container"));
        mStoriesFragment = new FriendStoriesFragment();
        mStoriesFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mFragmentContainer.getId(), mStoriesFragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_friend_stories, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save:
                // Both actions are carried out entirely by the fragment; the activity keeps no
                // story state of its own.
                mStoriesFragment.saveContainers();
                break;
            case R.id.action_mark_viewed_all:
                mStoriesFragment.markContainersViewed();
                break;
            default:
                handled = false;
                break;
        }

        return handled;
    }
}
