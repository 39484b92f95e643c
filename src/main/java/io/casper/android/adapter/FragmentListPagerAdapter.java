/*
 * Pages through a list of fragments that can grow or be cleared. getItemPosition reports
 * POSITION_NONE for fragments no longer in the list, so the ViewPager drops them after
 * notifyDataSetChanged. destroyItem then removes those fragments from the FragmentManager while
 * the activity is still running.
 */
package io.casper.android.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import io.casper.android.log.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

	private static final String TAG = "FragmentPagerAdapter";

	private FragmentManager mFragmentManager;
	private List<Fragment> mFragments = new ArrayList<>();
	/**
	 * Held weakly so the adapter does not keep the activity alive; it is only read to check
	 * whether the activity is finishing.
	 */
	private WeakReference<Activity> mActivity;

	public FragmentListPagerAdapter(Activity activity, FragmentManager fm) {
		this(activity, fm, null);
	}

	/**
	 * A null list starts the pager empty.
	 */
	public FragmentListPagerAdapter(Activity activity, FragmentManager fm, List<Fragment> fragments) {
		super(fm);

		mActivity = new WeakReference<>(activity);
		mFragmentManager = fm;

		if (fragments != null)
			addFragments(fragments);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	public void addFragment(Fragment fragment) {
		mFragments.add(fragment);
		notifyDataSetChanged();
	}

	public void addFragments(List<Fragment> fragments) {
		mFragments.addAll(fragments);

		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Fragments still in the list keep their index; after clear(), for example, every fragment
		// gives -1 and so POSITION_NONE.
		int index = mFragments.indexOf(object);

		DebugLog.debugFormat(TAG, "getItemPosition position=%s", new Object[]{index});

		if (index == -1)
			return POSITION_NONE;

		return index;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The base class detaches the fragment first. The code below removes it fully only when
		// the list has shrunk past this position.
		super.destroyItem(container, position, object);

		DebugLog.debugFormat(TAG, "destroyItem position=%s", new Object[]{position});

		// Positions past the end belong to fragments removed from the list
		if (position >= getCount()) {
			Activity activity = mActivity.get();

			// For example, after clear() on three pages the count is 0, so positions 0 to 2 are
			// all removed, but only while the activity exists and is not finishing.
			if (activity != null && !activity.isFinishing()) {
				mFragmentManager.beginTransaction().remove((Fragment) object).commit();
			}
		}
	}

	/**
	 * Fragments already shown are removed through getItemPosition and destroyItem when the pager
	 * refreshes.
	 */
	public void clear() {
		mFragments.clear();
		notifyDataSetChanged();
	}
}
