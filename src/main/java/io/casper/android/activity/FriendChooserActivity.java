/*
 * Lets the user pick the friends who are kept from seeing custom stories, then returns their
 * usernames to the caller. onCreate builds a searchable sticky-header list and starts mRefresh on
 * a new thread. mRefresh reads friends from the FriendsTable cache, sorts them, drops shared-story
 * entries, preselects friends who cannot see custom stories, and hands the list to
 * populateAdapter, which posts it to the main thread. Typing in the search view filters the
 * adapter. Save returns the selected names under KEY_USERNAMES with RESULT_OK; back, home and
 * cancel return RESULT_CANCELED with no data.
 */
package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter2.FriendChooserAdapter;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.LearntPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FriendChooserActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Key of the string ArrayList of selected usernames in the result bundle.
     */
    public static final String KEY_USERNAMES = "usernames";

    private Context mContext;
    private Toolbar mToolbar;
    private CasperAdManager mAdManager;
    private LinearLayout mLayout;
    private FriendChooserAdapter mAdapter;
    private Filter mFilter;
    /**
     * Bound to the main looper, so adapter updates requested from the refresh thread run on the UI
     * thread.
     */
    private Handler mHandler;
    private FriendsTable mFriendsTable;
    private LearntPreferences mLearnManager;
    /**
     * Result list that is cleared and refilled from the adapter when the user saves.
     */
    private ArrayList<String> mBlockedUsernames = new ArrayList<>();
    private SearchView mSearchView;
    private StickyListHeadersListView mListView;
    private TextView mEmptyText;

    @Override
    public void onBackPressed() {
        // Null data means the caller receives no usernames on cancel.
        setResult(Activity.RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When ensureLoggedIn returns false the screen skips all setup, so every field below stays
        // null.
        if (!ensureLoggedIn()) {
            return;
        }
        setContentView(R.layout.activity_custom_story_privacy);

        mContext = this;
        mHandler = new Handler(Looper.getMainLooper());
        mFriendsTable = FriendsTable.getInstance();
        mAdManager = new CasperAdManager(mContext);
        mLearnManager = new LearntPreferences(mContext);
        mLayout = (LinearLayout) findViewById(R.id.layout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mSearchView = (SearchView) findViewById(R.id.searchview);
        mListView = (StickyListHeadersListView) findViewById(R.id.listview);
        mEmptyText = (TextView) findViewById(R.id.emptyText);

        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdapter = new FriendChooserAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyText);
        mFilter = mAdapter.getFilter();

        // The search view is shown expanded and has no submit button, because filtering happens on
        // each text change rather than on submit.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setQueryHint(mContext.getString(R.string.action_search));

        // Loading runs off the main thread; its results reach the adapter only through
        // populateAdapter's posted Runnable.
        new Thread(mRefresh).start();

        // Show info dialog about custom story privacy
        if (!mLearnManager.isLearnt(LearntPreferences.CUSTOM_STORY_PRIVACY)) {
            // The flag is set before the dialog is shown, so the dialog appears only once even if
            // it is dismissed without pressing OK.
            mLearnManager.setLearnt(LearntPreferences.CUSTOM_STORY_PRIVACY);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
            builder.title(R.string.title_info);
            builder.content(R.string.info_custom_story_privacy);
            builder.positiveText(R.string.button_ok);
            builder.show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_friend_chooser, menu);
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
                // If the adapter was never created, the earlier contents of mBlockedUsernames,
                // empty by default, are returned unchanged.
                if (mAdapter != null) {
                    mBlockedUsernames.clear();
                    mBlockedUsernames.addAll(mAdapter.getSelectedFriends());
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(KEY_USERNAMES, mBlockedUsernames);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.action_cancel:
                onBackPressed();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * A public Runnable that onCreate starts on a plain Thread; it builds the whole list before
     * touching the adapter's contents.
     */
    public Runnable mRefresh = new Runnable() {
        @Override
        public void run() {
            List<Object> unsortedFriends = new ArrayList<>();
            List<Friend> allFriends = mFriendsTable.getFriends();

            // Sorting uses Friend's natural ordering, so the list reaches the adapter already in
            // display order.
            Collections.sort(allFriends);

            for (Friend friend : allFriends) {
                if (friend.isSharedStory()) {
                    continue; // Let's not show shared story entries
                }
                // Only mutual, pending and following friends are listed; any other type falls
                // through the switch and is skipped. Preselecting those who cannot see custom
                // stories makes the starting selection match their current privacy setting.
                switch (friend.getType()) {

                    case Friend.TYPE_MUTUAL:
                    case Friend.TYPE_PENDING:
                    case Friend.TYPE_FOLLOWING:
                        if (!friend.isCanSeeCustomStories()) {
                            mAdapter.selectFriend(friend.getName());
                        }
                        unsortedFriends.add(friend);
                        break;
                }
            }

            populateAdapter(unsortedFriends);
        }
    };

    @Override
    public boolean onQueryTextChange(String query) {
        // Each keystroke restarts the adapter's filter, and an empty query is passed through as
        // well.
        mFilter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    /**
     * The list is captured in a posted Runnable, so the clear and the refill run together on the
     * main thread; synchronized covers only the posting itself.
     */
    private synchronized void populateAdapter(final List<Object> unsortedFriends) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();
                for (Object unsortedFriend : unsortedFriends) {
                    mAdapter.add(unsortedFriend);
                }
            }
        });
    }
}
