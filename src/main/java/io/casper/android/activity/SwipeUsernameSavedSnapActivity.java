/*
 * Shows a caller-supplied list of saved file paths as full-screen vertical pages, one viewer
 * fragment per file, all given the same display string, and starts at a caller-supplied page.
 * Callers put the three extras under the KEY_ constants. Nothing after the super call runs unless
 * ensureLoggedIn returns true.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import io.casper.android.R;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.fragments.ViewerFragment;
import io.casper.android.ui.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class SwipeUsernameSavedSnapActivity extends BaseActivity {

	/**
	 * Intent extra names that callers must use for the display string, the file path list and the
	 * starting index.
	 */
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_FILES = "files";
	public static final String KEY_POSITION = "position";

	private Context mContext;

	private String mDisplay;
	private List<String> mFiles;
	private int mPosition;

	private VerticalViewPager mViewPager;
	private FragmentListPagerAdapter mViewPagerAdapater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ensureLoggedIn()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.activity_swipe_username_saved_snap);

			mContext = this;

			mViewPager = (VerticalViewPager) findViewById(R.id.viewPager);

			mDisplay = getIntent().getStringExtra(KEY_DISPLAY);
			mFiles = getIntent().getStringArrayListExtra(KEY_FILES);
			// When the extra is missing, the position defaults to 0, which is the first file.
			mPosition = getIntent().getIntExtra(KEY_POSITION, 0);

			List<Fragment> pages = new ArrayList<Fragment>();

			// Pages are added in list order, so position 2 opens the third file in mFiles.
			for (String file : mFiles) {
				pages.add(ViewerFragment.newFileInstance(mDisplay, file));
			}

			mViewPagerAdapater = new FragmentListPagerAdapter(this,
					getSupportFragmentManager(), pages);

			mViewPager.setAdapter(mViewPagerAdapater);
			mViewPager.setOffscreenPageLimit(0);

			mViewPager.setCurrentItem(mPosition);
		}
	}
}
