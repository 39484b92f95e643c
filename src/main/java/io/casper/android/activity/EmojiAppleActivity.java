/*
 * Lets the user choose a sticker pack from the folder that InternalCacheManager returns for
 * AppConstants.EMOJI_APPLE_PACK_1, then hands the choice back to the calling activity. onCreate
 * sets up the toolbar and banner ad and adds an EmojiFragment built on that folder. When the
 * fragment reports a chosen pack file, the activity sets RESULT_OK with the file's absolute path
 * in the "sticker" extra and finishes. Leaving by back or the up arrow sets no result, so the
 * caller gets the platform default, RESULT_CANCELED.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.casper.android.AppConstants;
import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.EmojiFragment;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.InternalCacheManager;

import java.io.File;

public class EmojiAppleActivity extends BaseActivity
{
    /**
     * Base context for the activity
     */
    private Context mContext;

    /**
     * Toolbar
     */
    private Toolbar mToolbar;

    /**
     * Frame layout
     */
    private FrameLayout mFragmentContainer;

    /**
     * Ad manager
     */
    private CasperAdManager mAdManager;

    /**
     * Internal cache manager
     */
    private InternalCacheManager mInternalCacheManager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // Setup
        mContext = this;
        mAdManager = new CasperAdManager(mContext);
        mInternalCacheManager = new InternalCacheManager(mContext);

        // Setup a toolbar manually
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        // Setup the toolbar into the action bar
        setSupportActionBar(mToolbar);

        // Ads
        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        // Enable the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Create a new emoji fragment
        EmojiFragment emojiFragment = EmojiFragment.newInstance(mInternalCacheManager.getStickerFolder(AppConstants.EMOJI_APPLE_PACK_1),
                new EmojiFragment.PackSelectedListener()
        {
            @Override
            public void onPackSelected(File emojiPack)
            {
                Intent intent = new Intent();
                // The absolute path lets the caller open the chosen file without knowing this
                // cache folder.
                intent.putExtra("sticker", emojiPack.getAbsolutePath());
                // The result must be set before finish so that it is delivered with the returning
                // activity.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Grab the fragment manager
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mFragmentContainer.getId(), emojiFragment);

        // Commit the transactions
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The up arrow goes through onBackPressed, so it returns with no result, the same
                // as pressing back.
                onBackPressed();
                return true;
            }
        }
        return false;
    }
}
