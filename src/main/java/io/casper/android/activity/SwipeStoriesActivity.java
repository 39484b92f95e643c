/*
 * Shows the cached stories of one username as full-screen vertical pages and opens at the story
 * whose id came in the intent. onCreate does its work only when ensureLoggedIn returns true. It
 * reads the username and id extras, queries the story table and then the friend story table by
 * that username, and adds one viewer fragment for each story the internal cache manager reports as
 * cached, own stories first. The page index of the story with the matching id becomes the starting
 * item, and the pager starts at 0 when none matches.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import io.casper.android.R;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.UserStory;
import io.casper.android.cache.table.FriendStoriesTable;
import io.casper.android.cache.table.StoryTable;
import io.casper.android.fragments.ViewerFragment;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.ui.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class SwipeStoriesActivity extends BaseActivity {

	private Context mContext;

	private String mUsername;
	private String mStoryId;

	private VerticalViewPager mViewPager;
	private FragmentListPagerAdapter mViewPagerAdapater;

	private StoryTable mStoriesTable;
	private FriendStoriesTable mFriendStoriesTable;
	private InternalCacheManager mInternalCacheManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ensureLoggedIn()) {
			// The window is made full screen before the layout is set, so the pages fill the whole
			// display.
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.activity_swipe_stories);

			mContext = this;

			mStoriesTable = StoryTable.getInstance();
			mFriendStoriesTable = FriendStoriesTable.getInstance();
			mInternalCacheManager = new InternalCacheManager(mContext);

			mViewPager = (VerticalViewPager) findViewById(R.id.viewPager);

			mUsername = getIntent().getStringExtra("username");
			mStoryId = getIntent().getStringExtra("id");

			List<Fragment> pages = new ArrayList<Fragment>();

			// i counts only the pages actually added, so it always equals the index the next
			// fragment will get. Example: own stories A (cached), B (not cached) and C (cached)
			// become pages 0 and 1, and a cached friend story D whose id matches gets position 2.
			int i = 0;
			int position = 0;

			List<Story> myStories = mStoriesTable.findByColumn(
					StoryTable.StoryColumn.USERNAME, mUsername);
			// Both tables are queried with the same StoryTable USERNAME column key.
			List<UserStory> stories = mFriendStoriesTable.findByColumn(
					StoryTable.StoryColumn.USERNAME, mUsername);

			for (Story story : myStories) {
				if (mInternalCacheManager.isStoryCached(story)) {
					if (mStoryId.equals(story.getStoryId())) {
						position = i;
					}

					pages.add(ViewerFragment.newStoryInstance(story));
					i++;
				}
			}

			// The counter goes on, so a match in this loop records its place in the combined page
			// list.
			for (UserStory friendStory : stories) {
				Story story = friendStory.getStory();

				if (mInternalCacheManager.isStoryCached(story)) {
					if (mStoryId.equals(story.getStoryId())) {
						position = i;
					}

					pages.add(ViewerFragment.newStoryInstance(story));
					i++;
				}
			}

			mViewPagerAdapater = new FragmentListPagerAdapter(this,
					getSupportFragmentManager(), pages);

			mViewPager.setAdapter(mViewPagerAdapater);
			mViewPager.setOffscreenPageLimit(0);

			// The index is set after the adapter, so it refers to the pages just built.
			mViewPager.setCurrentItem(position);
		}
	}

}
