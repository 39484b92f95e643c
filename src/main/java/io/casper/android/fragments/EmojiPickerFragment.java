/*
 * Builds a tabbed emoji picker. For each category from EmojiData it adds one EmojiGridFragment
 * page to a ViewPager and one icon tab to a MaterialTabHost, and every page gets the same provider
 * and callback. Tab and page stay in step both ways: selecting a tab moves the pager, and a page
 * change selects the matching tab and sets the toolbar title. The toolbar's back icon forwards to
 * the hosting EditorActivity, and a banner ad fills the adView container.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.adapter.FragmentListPagerAdapter;
import io.casper.android.adapter2.EmojiAdapter;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.util.emoji.EmojiData;
import io.casper.android.util.emoji.EmojiProvider;

import it.neokree.materialtabs.MaterialTab;
import it.neokree.materialtabs.MaterialTabHost;
import it.neokree.materialtabs.MaterialTabListener;

import java.util.ArrayList;
import java.util.List;

public class EmojiPickerFragment extends Fragment {

    private ViewPager mViewPager;

    private Resources mResources;

    private MaterialTabHost mTabHost;

    private Toolbar mToolbar;

    private EmojiAdapter.EmojiCallback mEmojiCallback;

    private EmojiProvider mEmojiLoader;

    private MaterialTabListener mTabListener;

    private Context mContext;

    private FragmentListPagerAdapter mPagerAdapter;

    /**
     * Like EmojiGridFragment, the provider and callback are stored in fields rather than arguments
     * and are handed on to every page.
     */
    public static EmojiPickerFragment newInstance(EmojiProvider emojiLoader, EmojiAdapter.EmojiCallback emojiCallback) {
        EmojiPickerFragment fragment = new EmojiPickerFragment();

        fragment.mEmojiLoader = emojiLoader;
        fragment.mEmojiCallback = emojiCallback;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext    = getActivity();
        mResources  = mContext.getResources();

        View view = inflater.inflate(R.layout.fragment_emoji_picker, container, false);

        mToolbar    = (Toolbar) view.findViewById(R.id.toolbar);
        mViewPager  = (ViewPager) view.findViewById(R.id.viewPager);
        mTabHost    = (MaterialTabHost) view.findViewById(R.id.materialtabhost);

        List<Fragment> fragmentList  = new ArrayList<>();

        // One listener serves every tab, and only selection acts: the tab's position is used as
        // the page index.
        mTabListener = new MaterialTabListener() {
            @Override
            public void onTabSelected(MaterialTab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(MaterialTab tab) { }

            @Override
            public void onTabUnselected(MaterialTab tab) { }
        };

        // Page and tab are added in the same iteration, so index i names the same category in
        // both.
        for (EmojiData.EmojiCategory emojiCategory : EmojiData.getCategories()) {
            fragmentList.add(EmojiGridFragment.newInstance(mEmojiLoader, emojiCategory.getUnicodeEmojis(), mEmojiCallback));

            mTabHost.addTab(
                mTabHost.newTab()
                        .setIcon(mResources.getDrawable(emojiCategory.getResourceID()))
                        .setTabListener(mTabListener)
            );
        }

        // The cast needs the host to be an Activity; the child fragment manager keeps the grid
        // pages under this fragment.
        mPagerAdapter = new FragmentListPagerAdapter((Activity) mContext, getChildFragmentManager(), fragmentList);

        mViewPager.setAdapter(mPagerAdapter);
        mToolbar.setTitle(R.string.title_emoji_people);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab bar in step when the user swipes between pages.
                mTabHost.setSelectedNavigationItem(i);

                // Titles are chosen by page index for pages 0 to 6; any other index leaves the
                // previous title in place.
                switch(i) {
                    case 0: mToolbar.setTitle(R.string.title_emoji_people);
                        break;

                    case 1: mToolbar.setTitle(R.string.title_emoji_nature);
                        break;

                    case 2: mToolbar.setTitle(R.string.title_emoji_food);
                        break;

                    case 3: mToolbar.setTitle(R.string.title_emoji_celebration);
                        break;

                    case 4: mToolbar.setTitle(R.string.title_emoji_activity);
                        break;

                    case 5: mToolbar.setTitle(R.string.title_emoji_travel);
                        break;

                    case 6: mToolbar.setTitle(R.string.title_emoji_symbols);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) { }
        });

        // Starts on page 0, matching the people title already set on the toolbar.
        mViewPager.setCurrentItem(0);

        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // The click casts the context to EditorActivity, so the host must be that activity when
        // the back icon is tapped.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditorActivity) mContext).onBackPressed();
            }
        });

        new CasperAdManager(mContext).showBannerAd((LinearLayout) view.findViewById(R.id.adView));

        return view;
    }
}
