/*
 * Hosts a FontsFragment under a toolbar and ad banner, either to browse fonts or, when started
 * with the ACTION_CHOOSE_FONT extra, to act as a picker. In picker mode the chosen font file's
 * absolute path goes back to the caller under KEY_FONT with RESULT_OK. The select-mode flag is
 * read from the intent in onCreate and handed to the fragment, together with a listener, before
 * the fragment is added. The options menu offers up-navigation and a reset of the default font
 * through FontManager.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter.FontAdapter;
import io.casper.android.fragments.FontsFragment;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.FontManager;

import java.io.File;

public class FontsActivity extends BaseActivity {

    /**
     * Only the presence of this extra matters; its value is never read.
     */
    public static final String ACTION_CHOOSE_FONT = "action_choose_font";
    public static final String KEY_FONT = "font";

    private Context mContext;
    private Toolbar mToolbar;
    private CasperAdManager mAdManager;
    private FontManager mFontManager;
    private FrameLayout mFragmentContainer;
    /**
     * True only when the intent carries ACTION_CHOOSE_FONT; it decides whether tapping a font
     * returns a result and closes the screen.
     */
    private boolean mSelectMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        mContext = this;
        mAdManager = new CasperAdManager(mContext);
        mFontManager = new FontManager(mContext);

        // hasExtra checks only that the key is present, so an extra with any value, even false,
        // switches on select mode.
        if (getIntent().hasExtra(ACTION_CHOOSE_FONT)) {
            mSelectMode = true;
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mFragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
        mAdManager.showBannerAd(adLayout);
        mAdManager.showInterstitial();

        // Select mode and the listener are set on the fragment before the transaction adds it, so
        // the fragment already has them when it is attached.
        FontsFragment fontsFragment = new FontsFragment();
        fontsFragment.setSelectMode(mSelectMode);
        if (mSelectMode) {
            fontsFragment.setListener(new FontAdapter.FontSelectListener() {
                @Override
                public void onFontSelected(File font) {
                    // User selected font via activity for result
                    // so we send the result back and close the activity
                    Intent intent = new Intent();
                    // The caller gets the path as a plain string and must turn it back into a File
                    // itself.
                    intent.putExtra(KEY_FONT, font.getAbsolutePath());
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                }
            });
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(mFragmentContainer.getId(), fontsFragment);
        transaction.commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_fonts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_reset_default_font:
                // Call set default font, with null parameter to reset
                mFontManager.setDefaultFont(null);
                Toast.makeText(mContext, R.string.info_font_default_reset, Toast.LENGTH_SHORT)
                        .show();
                handled = false;
                break;
            default:
                handled = false;
                break;
        }
        // Returning false for items not matched here lets the default handling see them.
        return handled;
    }



}
