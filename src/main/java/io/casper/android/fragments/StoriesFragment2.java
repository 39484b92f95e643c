/*
 * Fetches the user's story feed, turns it into StoryGroup rows for a swipe-to-refresh list, and
 * may place one native ad at the top. onCreateView builds the managers and views, then starts the
 * first loadStories, and each swipe calls it again. loadStories shows a loading state and runs a
 * StoriesRequest asynchronously. On success it syncs the response, rebuilds the rows through
 * showStories and ends loading. On failure it offers a retry dialog that reruns the same request.
 * setLoading keeps the progress bar, swipe spinner and empty text in line with the adapter's
 * contents.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import io.casper.android.R;
import io.casper.android.adapter2.StoriesAdapter;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.UserStories;
import io.casper.android.api.model.UserStory;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.snapchat.api.response.StoriesResponse;
import io.casper.android.network.request.StoriesRequest;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.story.StoryGroup;

import java.util.ArrayList;
import java.util.List;

public class StoriesFragment2 extends Fragment {

    /**
     * Holds the hosting activity from getActivity. This and every other field is assigned only in
     * onCreateView, so the public methods must not run before it.
     */
    private Context mContext;

    private SwipeRefreshLayout mRefreshView;
    private ProgressBar mProgressBar;
    private TextView mEmptyText;
    private ListView mListView;

    private StoriesAdapter mAdapter;

    private AppSettings mSettingsManager;
    private CasperAdManager mAdManager;
    private AddonManager mAddonManager;
    private SnapchatSyncManager mSnapchatSyncManager;

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        mContext = getActivity();
        mAdManager = new CasperAdManager(mContext);
        mAddonManager = new AddonManager(mContext);
        mSettingsManager = new AppSettings(mContext);
        mSnapchatSyncManager = new SnapchatSyncManager(mContext);

        // Inflate the view
        View v = mInflater.inflate(R.layout.fragment_stories, mContainer, false);

        mRefreshView = (SwipeRefreshLayout) v.findViewById(R.id.refreshView);
        mListView = (ListView) v.findViewById(R.id.listview);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Set properties of the refresh view
        mRefreshView.setColorSchemeColors(mContext.getResources().getColor(R.color.theme_primary));

        mEmptyText = (TextView) v.findViewById(R.id.emptyText);

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadStories();
            }
        });

        mAdapter = new StoriesAdapter(mContext, StoriesFragment2.this);
        mListView.setAdapter(mAdapter);
        // Because the empty view is tied to mEmptyText, ListView also shows or hides that text as
        // the adapter's count changes.
        mListView.setEmptyView(mEmptyText);

        // Runs last because setLoading reads mAdapter and mEmptyText, which are only assigned at
        // this point.
        loadStories();

        return v;
    }

    /**
     * Each call sends a new StoriesRequest, and its result replaces the list rather than appending
     * to it.
     */
    public void loadStories() {
        setLoading(true);

        final StoriesRequest request = new StoriesRequest(mContext);
        request.executeAsync(new ResponseCallback<StoriesResponse>() {
            @Override
            public void onSuccess(final Response response, StoriesResponse storiesResponse) {
                // The whole response reaches the sync manager before any filtering, so groups
                // hidden below are still synced.
                mSnapchatSyncManager.syncStoriesResponse(storiesResponse);

                List<StoryGroup> mStoryList = new ArrayList<>();
                List<StoryDetails> detailsList = storiesResponse.getStoryDetails();
                List<UserStories> mStories = storiesResponse.getUserStories();

                // The story-details entries form a single group that is added first, so it sits
                // above every user's group. A null or empty details list adds nothing.
                if (detailsList != null && detailsList.size() > 0) {
                    mStoryList.add(new StoryGroup(detailsList));
                }

                if (mStories != null) {
                    for (UserStories userStories : mStories) {
                        // Only the first story of each user is checked. With the hide-live-events
                        // setting on, a user is dropped when that story is shared. For example, 2
                        // detail entries plus 3 users, one starting with a shared story, give 1 +
                        // 2 = 3 groups with the setting on and 1 + 3 = 4 with it off.
                        UserStory mStart = userStories.getStories().get(0);
                        Story mStory = mStart.getStory();

                        if (mSettingsManager.isHideLiveEvents()) {
                            if (!mStory.isShared()) {
                                mStoryList.add(new StoryGroup(userStories));
                            }
                        } else {
                            mStoryList.add(new StoryGroup(userStories));
                        }
                    }
                }

                mAdapter.clear();
                // The adapter is emptied before the new groups go in, so a refresh does not
                // duplicate rows.
                showStories(mStoryList, true);
                // An ad is requested only when isAdsEnabled returns false,
                // getStartappDisplayNativeStories returns true and at least one group was built,
                // so an empty feed never shows an ad on its own.
                if (!mAddonManager.isAdsEnabled() && mAdManager.getStartappDisplayNativeStories()
                        && mStoryList.size() > 0) {
                    final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(mContext);
                    NativeAdPreferences prefs = new NativeAdPreferences();
                    // Asks for a single ad with 150 by 150 images and no automatic bitmap
                    // download.
                    prefs.setAdsNumber(1);
                    prefs.setAutoBitmapDownload(false);
                    prefs.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
                    startAppNativeAd.loadAd(prefs, new AdEventListener() {
                        @Override
                        public void onReceiveAd(Ad ad) {
                            ArrayList<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds();
                            if (nativeAds.size() > 0) {
                                NativeAdDetails nativeAd = nativeAds.get(0);
                                // The ad goes in at position 0, above even the details group, and
                                // its impression is reported only after it is in the adapter. If
                                // no ads come back, nothing is added.
                                mAdapter.insert(nativeAd, 0);
                                nativeAd.sendImpression(mContext);
                            }
                        }

                        @Override
                        public void onFailedToReceiveAd(Ad ad) {
                        }
                    });
                }

                // Loading ends as soon as the stories are shown and does not wait for the ad
                // request.
                setLoading(false);
            }

            @Override
            public void onFailure(Response response, Throwable error) {
                setLoading(false);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.title_error_occurred);
                builder.content(error.getMessage());
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                // The callback is kept so a retry can reuse it with the same request. A second
                // failure opens a new dialog, and a success takes the normal path. Cancel has no
                // handler, so it only closes the dialog.
                final ResponseCallback<StoriesResponse> httpCallback = this;
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setLoading(true);
                        request.executeAsync(httpCallback);
                    }
                });
                // Finally, show the dialog
                builder.show();
            }
        });
    }

    /**
     * When deleteExisting is false, the groups are appended after the current rows in list order.
     */
    public void showStories(List<StoryGroup> list, boolean deleteExisting) {
        if (deleteExisting) {
            mAdapter.clear();
        }

        for (StoryGroup group : list) {
            mAdapter.add(group);
        }
    }

    /**
     * The progress bar appears only when a load starts on an empty adapter, so a refresh over
     * existing rows shows just the swipe spinner. Ending a load hides both indicators and shows
     * the empty text when no rows remain, which includes the case after a failure.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            mEmptyText.setVisibility(View.GONE);
        }

        if (loading && mAdapter.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        if (!loading) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mRefreshView.setRefreshing(false);

            if (mAdapter.getCount() == 0) {
                mEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

}
