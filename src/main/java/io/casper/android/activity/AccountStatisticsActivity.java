/*
 * Shows a read-only list of four account figures (score, friend count, sent snaps and received
 * snaps) with a banner ad and an interstitial ad. onCreate reads each figure once. Score and the
 * two snap counts come from mSnapchatAccountManager, a field this class does not declare, and the
 * friend count comes from the FriendsTable singleton. Each figure is wrapped in a StatisticItem
 * that pairs a title string resource with the number as text. Nothing in this class reloads the
 * figures while the screen stays open.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter2.AccountStatisticAdapter;
import io.casper.android.adapter.model.StatisticItem;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.cache.table.FriendsTable;

public class AccountStatisticsActivity extends BaseActivity
{
    /**
     * The context for this activity
     */
    private Context mContext;

    /**
     * Toolbar
     */
    private Toolbar mToolbar;

    /**
     * ListView for contents
     */
    private ListView mListView;

    /**
     * Adapter for the list view
     */
    private AccountStatisticAdapter mAccountStatisticsAdapter;

    /**
     * Friends table access
     */
    private FriendsTable mFriendsTable;

    /**
     * Advertisement manager
     */
    private CasperAdManager mAdManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups find
        // nothing.
        setContentView(R.layout.activity_account_statistics);

        // Setup
        mContext = this;
        mFriendsTable = FriendsTable.getInstance();
        mAdManager = new CasperAdManager(mContext);

        // Widgets
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mListView = (ListView) findViewById(R.id.listview);

        // Set the title
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Setup the adapter
        mAccountStatisticsAdapter = new AccountStatisticAdapter(mContext);
        mListView.setAdapter(mAccountStatisticsAdapter);

        // Variables we will use
        final long score = mSnapchatAccountManager.getScore();
        final long sentSnaps = mSnapchatAccountManager.getSent();
        final long receivedSnaps = mSnapchatAccountManager.getReceived();
        // The friend count comes from the friends table, not from the account manager that
        // supplies the other three figures.
        final long friendCount = mFriendsTable.getFriendCount();

        // Add the stats to the list
        mAccountStatisticsAdapter.add(new StatisticItem(R.string.title_score, String.valueOf(score)));
        mAccountStatisticsAdapter.add(new StatisticItem(R.string.title_friends, String.valueOf(friendCount)));
        mAccountStatisticsAdapter.add(new StatisticItem(R.string.title_sent_snaps, String.valueOf(sentSnaps)));
        mAccountStatisticsAdapter.add(new StatisticItem(R.string.title_received_snaps, String.valueOf(receivedSnaps)));

        // Let's show some ads
        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));
        mAdManager.showInterstitial(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The toolbar up arrow closes this screen directly instead of navigating to a parent
            // activity.
            case android.R.id.home:
            {
                finish();
                return true;
            }
        }
        // Returning false lets any other menu item go on to the platform's normal handling.
        return false;
    }
}
