package io.casper.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.squareup.okhttp.Response;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import io.casper.android.R;
import io.casper.android.activity.EditorActivity;
import io.casper.android.activity.MainActivity;
import io.casper.android.adapter2.ConversationListAdapter;
import io.casper.android.data.api.model.ConversationsResponse;
import io.casper.android.api.model.Conversation;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AddonManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.NotificationHelper;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.model.Account;
import io.casper.android.model.MediaItem;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.android.ui.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists conversations page by page. Pending background uploads are inserted at the top, and an
 * optional native ad can appear at position 0. The list reloads on resume, on pull-to-refresh, and
 * on the refresh broadcast.
 */
public class SnapsFragment extends Fragment {
    private static final String TAG    = "SnapsFragment";
    private Context   mContext;
    // The listview
    private ListView  mListView;
    // The progressbar
    private ProgressBar mProgressBar;
    // The refreshing view
    private SwipeRefreshLayout mRefreshView;
    // The adapter that shows the snaps
    private ConversationListAdapter mAdapter;
    // The list of snap objects
    private List<Object> mSnapObjects;
    // The token of the next request if we are going to make extra requests
    private String    mNextIterationToken;
    // If the end of this list was reached
    private boolean   mHasMore = true;
    // If we are currently making a request to load extra snaps
    private boolean   mLoadingMore = false;
    // The empty text
    private TextView mEmptyText;
    // the account which is currently being synced
    private Account mSnapchatAccount;
    private AccountStore mAccountManager;
    private NotificationHelper mNotificationManager;
    private SnapchatSyncManager mSnapchatSyncManager;
    private CasperAdManager mAdManager;
    private FriendManager mFriendManager;
    // the manager of the app settings
    private AppSettings mSettingsManager;
    // the manager used to determine if this device has paid for the addons
    private AddonManager mAddonManager;
    private BackgroundUploadsTable mBackgroundUploadsTable;
    // set the background upload reciever
    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("io.casper.android.INTENT_BACKGROUND_UPLOAD_STATE_UPDATED")) {
                SnapsFragment.this.refreshUploads();
            } else if (intent.getAction().equals("io.casper.android.INTENT_REFRESH_SNAPS")) {
                SnapsFragment.this.loadSnaps();
            }
        }
    };

    private EndlessScrollListener mScrollListener;
    // the action menu
    private FloatingActionsMenu mActionMenu;
    // the action menu items
    private FloatingActionButton mActionButtonLaunchGallery;
    private FloatingActionButton mActionButtonLaunchCamera;
    private FloatingActionButton mActionButtonLaunchBlankSnap;

    /**
     * The list is created here so it exists before any view or request uses it.
     */
    public SnapsFragment()
    {
        this.mSnapObjects = new ArrayList<>();
    }

    /**
     * Registered on every resume and unregistered in onPause, so each registration is matched by
     * one unregistration. Unregistering a receiver that was never registered throws
     * IllegalArgumentException, so these two must stay paired. Each resume also reloads the first
     * page.
     */
    public void onResume() {
        super.onResume();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("io.casper.android.INTENT_REFRESH_SNAPS");
        mIntentFilter.addAction("io.casper.android.INTENT_BACKGROUND_UPLOAD_STATE_UPDATED");
        this.mContext.registerReceiver(this.mReciever, mIntentFilter);
        loadSnaps();
    }

    public void onPause() {
        super.onPause();
        this.mContext.unregisterReceiver(this.mReciever);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view;

        // mContext and the managers are set here. onResume, which uses mContext, runs after
        // onCreateView.
        this.mContext                      = getActivity();
        this.mBackgroundUploadsTable       = BackgroundUploadsTable.getInstance();
        this.mAdManager                    = new CasperAdManager(this.mContext);
        this.mAddonManager                 = new AddonManager(this.mContext);
        this.mAccountManager               = new AccountStore(this.mContext);
        this.mNotificationManager          = new NotificationHelper(this.mContext);
        this.mFriendManager                = new FriendManager(this.mContext);
        this.mSnapchatAccount              = this.mAccountManager.getActiveAccount();
        this.mSettingsManager              = new AppSettings(this.mContext);
        this.mSnapchatSyncManager          = new SnapchatSyncManager(this.mContext);

        // inflate the layout
        view = inflater.inflate(R.layout.fragment_conversations, container, false);

        // get the views
        mRefreshView                       = (SwipeRefreshLayout) view.findViewById(R.id.refreshView);
        this.mListView                     = (ListView) view.findViewById(R.id.listview);
        this.mProgressBar                  = (ProgressBar) view.findViewById(R.id.progressBar);
        mRefreshView.setColorSchemeColors(mContext.getResources().getColor(R.color.theme_primary));
        this.mEmptyText                    = (TextView) view.findViewById(R.id.emptyText);
        this.mActionMenu                   = (FloatingActionsMenu) view.findViewById(R.id.floating_action_menu);
        this.mActionButtonLaunchBlankSnap  = (FloatingActionButton) view.findViewById(R.id.action_send_blank_snap);
        this.mActionButtonLaunchCamera     = (FloatingActionButton) view.findViewById(R.id.action_send_camera);
        this.mActionButtonLaunchGallery    = (FloatingActionButton) view.findViewById(R.id.action_send_gallery);

        // set floating action menu listeners
        this.mActionButtonLaunchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionMenu.collapseImmediately();
                ((MainActivity) mContext).showCameraChooser();

            }
        });

        // handle gallery click
        this.mActionButtonLaunchGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActionMenu.collapseImmediately();
                ((MainActivity)mContext).showGalleryMenu();

            }
        });

        // the click listener for the blank snap option
        this.mActionButtonLaunchBlankSnap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mActionMenu.collapseImmediately();

                // launch the editor
                Intent intent               = new Intent(mContext, EditorActivity.class);
                intent.putExtra("type", "blank");
                startActivity(intent);

            }

        });

        // show or hide the action menu button
        this.mActionMenu.setVisibility(this.mSettingsManager.isFloatingActionMenuEnabled() ? View.VISIBLE : View.GONE);

        // set listeners
        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSnaps();
            }
        });

        // make a new listener for our listview
        this.mScrollListener = new EndlessScrollListener() {

            // Returns true only when a request was actually started. mLoadingMore blocks
            // overlapping page requests, and mHasMore stops requests after the last page.
            @Override
            public boolean onLoadMore(int page, int totalItemsCount)
            {
                boolean loadStarted = false;
                if ((!mLoadingMore) && (mHasMore))
                {
                    loadStarted = true;
                    loadMoreSnaps(mNextIterationToken);
                }
                return loadStarted;
            }
        };

        // add the listener to the listview
        mListView.setOnScrollListener(mScrollListener);

        // init the adapter and listview
        this.mAdapter = new ConversationListAdapter(this.mContext);
        mListView.setAdapter(this.mAdapter);
        mListView.setEmptyView(this.mEmptyText);

        // return the view
        return view;

    }

    /** Loads / refreshes snaps */
    public void loadSnaps()
    {
        // A full reload starts paging over, so mHasMore is reset. setLoading(true) also sets
        // mLoadingMore, which blocks scroll paging until this request finishes.
        mHasMore = true;
        setLoading(true);
        final ConversationsRequest conversationsRequest = new ConversationsRequest(this.mContext);
        conversationsRequest.executeAsync(new ResponseCallback<ConversationsResponse>()
        {
            @Override
            public void onSuccess(Response response, ConversationsResponse conversations)
            {
                // handle the sync response
                SnapsFragment.this.mSnapchatSyncManager.syncConversationsResponse(conversations);
                // set loading state
                SnapsFragment.this.setLoading(false);
                // clear the list
                SnapsFragment.this.mAdapter.clear();
                // reset loading more state
                SnapsFragment.this.mLoadingMore = false;
                // refresh uploads
                SnapsFragment.this.refreshUploads();

                // show ads if enabled
                if(!mAddonManager.isAdsEnabled() && mAdManager.getStartappDisplayNativeSnaps()) {

                    // the adview
                    final StartAppNativeAd startAppNativeAd = new StartAppNativeAd(SnapsFragment.this.mContext);

                    // the native ad preferences
                    NativeAdPreferences preferences = new NativeAdPreferences();

                    // num of ads
                    preferences.setAdsNumber(1);
                    preferences.setAutoBitmapDownload(false);
                    preferences.setImageSize(NativeAdPreferences.NativeAdBitmapSize.SIZE150X150);
                    startAppNativeAd.loadAd(preferences, new AdEventListener() {

                        // on receive ad
                        public void onReceiveAd(Ad ad) {

                            // the list of ads
                            ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();

                            // if there are ads
                            if (ads.size() > 0) {

                                // get the first ad
                                NativeAdDetails nativeAdDetails = ads.get(0);

                                // put it into the list
                                mAdapter.insert(nativeAdDetails, 0);

                                // send the impression
                                nativeAdDetails.sendImpression(mContext);

                            }

                        }

                        public void onFailedToReceiveAd(Ad ad) {

                        }

                    });

                }
                // get the conversations
                List<Conversation> convos = conversations.getConversations();
                // if the list is not null
                if(convos != null) {
                    // add snaps
                    SnapsFragment.this.addSnaps(convos);
                }
                // Covers an empty or null conversation list and a conversation with no last snap.
                // On any exception the stored last snap id is left unchanged and the trace is
                // printed.
                try
                {
                    // get the conversation
                    Conversation latestConversation = conversations.getConversations().get(0);
                    // get the snap id
                    String latestSnapId             = latestConversation.getLastSnap().getSnapId();
                    // store it for notifications
                    SnapsFragment.this.mNotificationManager.setLastSnapId(latestSnapId);
                } catch (Exception e) {
                    // log it
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Response response, Throwable e)
            {

                // hide the loading state
                SnapsFragment.this.setLoading(false);

                // set loading to false
                SnapsFragment.this.mLoadingMore = false;

                // create a new dialog
                MaterialDialog.Builder dialog = new MaterialDialog.Builder(SnapsFragment.this.mContext);
                dialog.title(R.string.title_error_occurred);

                dialog.content(e.getMessage());
                dialog.positiveText(R.string.button_retry);
                dialog.negativeText(R.string.button_cancel);
                // this callback, reused when retrying
                final ResponseCallback<ConversationsResponse> callback = this;
                dialog.callback(new MaterialDialog.ButtonCallback()
                {
                    public void onPositive(MaterialDialog materialDialog)
                    {
                        SnapsFragment.this.setLoading(true);
                        conversationsRequest.executeAsync(callback);
                    }
                });
                dialog.show();
                // Upload rows are rebuilt even when loading fails, so pending uploads stay
                // visible.
                refreshUploads();
            }
        });
    }

    /**
     * Loads more snaps
     */
    public synchronized void loadMoreSnaps(String nextIterationToken)
    {
        // show the loading more feature
        this.mLoadingMore = true;
        // set the loading state
        setLoading(true);
        // make the request
        ConversationsRequest request = new ConversationsRequest(this.mContext, nextIterationToken);
        // execute async
        request.executeAsync(new ResponseCallback<ConversationsResponse>()
        {
            // on success
            @Override
            public void onSuccess(Response response, ConversationsResponse conversations)
            {

                // set loading state
                SnapsFragment.this.setLoading(false);

                // set loading to false
                SnapsFragment.this.mLoadingMore = false;

                // add snaps
                addSnaps(conversations.getConversations());

            }

            // A failed page leaves mHasMore and the token unchanged, so the next scroll to the end
            // retries the same page.
            @Override
            public void onFailure(Response response, Throwable e)
            {

                // set loading
                SnapsFragment.this.setLoading(false);

                // set loading to false
                SnapsFragment.this.mLoadingMore = false;

            }

        });
    }

    /** Add snaps to the list */
    public synchronized void addSnaps(List<Conversation> conversations)
    {
        // mHasMore and the token follow the last conversation in the list, because each one
        // overwrites them. Conversations without a last snap are skipped for display but still
        // update paging state. A null list changes nothing.
        if(conversations != null) {
            // loop over conversations
            for(Conversation conversation : conversations) {
                // if the last snap is not null
                if (conversation.getLastSnap() != null) {
                    // add conversation
                    mAdapter.add(conversation);
                }
                // if has more conversations
                if (conversation.hasIterToken()) {
                    // set has more to true
                    mHasMore = true;
                    // set the next iteration token
                    mNextIterationToken = conversation.getIterToken();
                } else {
                    // set has more to false
                    mHasMore = false;
                }
            }
            // An empty page ends paging, so scrolling stops requesting.
            if (conversations.size() == 0) {
                mHasMore = false;
            }
        }
    }
    /** Refresh background uploads */
    public synchronized void refreshUploads() {
        // remove all uploading chats
        this.mAdapter.removeBackgroundUploads();
        // loop over media items
        for(MediaItem mediaItem : this.mBackgroundUploadsTable.getAll()) {
            // if this item is not being processed
            if(!BackgroundUploadIntentService.mBackgroundUploadTasks.contains(mediaItem)) {
                // update the state of the stale upload
                mediaItem.setState(MediaItem.STATE_UPLOADING_FAILED);
                // save item
                mBackgroundUploadsTable.update(mediaItem);
            }
            // add to list
            this.mAdapter.insert(mediaItem, 0);
        }
    }

    /* Toggles loading */
    public void setLoading(boolean loading) {

        // show the loading more feature
        this.mLoadingMore = loading;

        // set progressbar visible
        ((MainActivity)this.mContext).setProgressVisible(loading);

        // if we are loading
        if(loading) {
            // hide the empty text
            mEmptyText.setVisibility(View.GONE);
        }

        // if we are loading and we have no snaps to show
        if(loading && mAdapter.getCount() == 0) {
            // show the progressbar
            mProgressBar.setVisibility(View.VISIBLE);
        }

        // if not loading
        if(!loading) {

            // hide the progressbar
            mProgressBar.setVisibility(View.INVISIBLE);

            // hide the refresing view
            mRefreshView.setRefreshing(false);

            // if there are no snaps
            if (mAdapter.getCount() == 0) {
                // show empty text
                mEmptyText.setVisibility(View.VISIBLE);
            }

        }

    }

}
