/*
 * Hosts a single updates page inside a pager, under a toolbar with an up arrow and above a banner
 * ad. The fragment's beta flag is copied from the app settings before the fragment goes to the
 * adapter. Pressing home leaves the screen through onBackPressed. Unlike the swipe viewers, this
 * screen makes no login check.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.LinearLayout;

import io.casper.android.R;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.UpdatesFragment;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.CasperAdManager;

import java.util.ArrayList;
import java.util.List;

public class UpdatesActivity extends BaseActivity {

	private Context mContext;

	private Toolbar mToolbar;
	private ViewPager mViewPager;

	private FragmentListPagerAdapter mFragmentPagerAdapter;

	private CasperAdManager mAdManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pager);

		mContext = this;

		mAdManager = new CasperAdManager(mContext);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

		setSupportActionBar(mToolbar);
		// getSupportActionBar returns the toolbar only after setSupportActionBar, so this call has
		// to follow it.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

		List<Fragment> pages = new ArrayList<Fragment>();
		UpdatesFragment updatesFragment = new UpdatesFragment();
		// The flag is set on the fragment once, while the activity is created, so a later change
		// to the setting is not seen until the activity is created again.
		updatesFragment.mBetaUpdates = new AppSettings(mContext).isUpdatesBeta();
		pages.add(updatesFragment);

		mFragmentPagerAdapter = new FragmentListPagerAdapter(this,
				getSupportFragmentManager(), pages);

		mViewPager.setAdapter(mFragmentPagerAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		// Only the home item is handled and returns true; every other item returns false and is
		// left unhandled here.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = false;
			break;
		}

		return result;
	}
}
