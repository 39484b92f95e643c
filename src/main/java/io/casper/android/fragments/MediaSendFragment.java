/*
 * Lets the user choose recipients for one captured photo or video and send it. The media details
 * come from the fragment arguments. The recipient list is built off the main thread by the refresh
 * runnable and applied to the adapter through updateList, and a broadcast rebuilds it while the
 * fragment is resumed. Pressing send either stores a background upload record and starts a
 * service, or uploads the file and then sends a payload naming the recipients, skipping the upload
 * on later presses once it has succeeded. Failures from either request go to handleSendError,
 * which shows dialogs and records an analytics event.
 */
package io.casper.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter.model.AllFriendsItem;
import io.casper.android.adapter.model.MyStoryItem;
import io.casper.android.adapter2.SendAdapter;
import io.casper.android.analytics.event.SendSnapEvent;
import io.casper.android.model.Account;
import io.casper.android.model.MediaItem;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.AnalyticsManager;
import io.casper.android.manager.AppSettings;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.MediaFolders;
import io.casper.android.net.http.callback.HttpCallback;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.android.network.request.MediaUploadRequest;
import io.casper.android.network.request.SendMediaRequest;
import io.casper.android.network.request.media.payload.MediaUpload;
import io.casper.android.network.request.media.payload.SendMediaPayload;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MediaSendFragment extends Fragment implements SearchView.OnQueryTextListener {

    private Filter mFilter;
    private SearchView mSearchView;
    private SendAdapter mAdapter;
    private StickyListHeadersListView mListView;

    private MaterialDialog mProgressDialog;

    private LinearLayout mLayout;

    private LinearLayout mBottomBar;
    private ImageButton mSendButton;
    private TextView mRecipientsText;
    private HorizontalScrollView mHorizontalScrollView;
    private TextView mEmptyText;

    private String mMediaId;
    private File mMediaFile;
    private String mMediaType;
    private int mMediaTime;

    /**
     * Set to true once the upload request returns 200, so a later send press goes straight to
     * sendToRecipients and a failed send does not upload the file again; nothing in this class
     * sets it back to false.
     */
    private boolean mUploaded;

    private Context mContext;
    private Handler mHandler;
    private FriendManager mFriendManager;
    private FriendsTable mFriendsTable;

    private AccountStore mSnapchatAccountManager;
    private AppSettings mSettingsManager;
    private Account mSnapchatAccount;

    private BackgroundUploadsTable mBackgroundUploadsTable;
    private File mThumbnailFile;

    private MediaFolders mMediaManager;

    /**
     * Each refresh broadcast starts a new thread running refresh, which reads the friend tables
     * and posts its result to the main thread itself.
     */
    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            (new Thread(refresh)).start();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // the fragment is paused do not reach it.
        mContext.registerReceiver(mReciever, new IntentFilter("io.casper.android.INTENT_REFRESH_FRIENDS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        mContext.unregisterReceiver(mReciever);
    }

    /**
     * Expected argument keys: media_id, media_file, media_file_thumbnail, media_type ("image" or
     * "video") and media_time.
     */
    public static MediaSendFragment newInstance(Bundle args) {
        MediaSendFragment fragment = new MediaSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        mContext = getActivity();
        mHandler = new Handler(Looper.getMainLooper());

        mFriendsTable = FriendsTable.getInstance();
        mBackgroundUploadsTable = BackgroundUploadsTable.getInstance();

        mFriendManager = new FriendManager(mContext);
        mSnapchatAccountManager = new AccountStore(mContext);
        mSettingsManager = new AppSettings(mContext);
        mSnapchatAccount = mSnapchatAccountManager.getActiveAccount();

        mMediaManager = new MediaFolders(mContext);

        final View view = inflater.inflate(R.layout.fragment_send, null, false);

        Bundle bundle = getArguments();

        // Missing keys fall back to empty strings, which give a File for the empty path and a
        // media type that matches neither image nor video.
        mMediaId = bundle.getString("media_id", "");
        mMediaFile = new File(bundle.getString("media_file", ""));
        mThumbnailFile = new File(bundle.getString("media_file_thumbnail", ""));
        mMediaType = bundle.getString("media_type", "");
        // The display time defaults to the account's last used snap duration.
        mMediaTime = bundle.getInt("media_time", mSnapchatAccountManager.getLastSnapDuration());

        MaterialDialog.Builder progressDialogBuilder = new MaterialDialog.Builder(mContext);

        // Indeterminate spinner, made non-cancelable so the user cannot dismiss it while a request
        // is running.
        progressDialogBuilder.progress(true, 0);

        mProgressDialog = progressDialogBuilder.build();
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        // Without the media file the activity is finished, and the view is returned with none of
        // its widgets wired.
        if (!mMediaFile.exists()) {
            Toast.makeText(mContext, R.string.error_file_not_found, Toast.LENGTH_SHORT).show();
            ((Activity) mContext).finish();
        }
        else {
            mLayout = (LinearLayout) view.findViewById(R.id.layout);

            mSearchView = (SearchView) view.findViewById(R.id.searchview);
            mListView = (StickyListHeadersListView) view.findViewById(R.id.listview);

            mBottomBar = (LinearLayout) view.findViewById(R.id.bottomBar);
            mRecipientsText = (TextView) view.findViewById(R.id.recipientsText);
            mSendButton = (ImageButton) view.findViewById(R.id.sendButton);
            mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalscrollview);

            mEmptyText = (TextView) view.findViewById(R.id.emptyText);

            // The bar stays hidden until the selection listener reports at least one recipient.
            mBottomBar.setVisibility(View.GONE);

            mAdapter = new SendAdapter(mContext);

            mListView.setAdapter(mAdapter);
            mListView.setEmptyView(mEmptyText);

            mFilter = mAdapter.getFilter();

            mSearchView.setIconifiedByDefault(false);
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setSubmitButtonEnabled(false);
            mSearchView.setQueryHint(mContext.getString(R.string.action_search));

            (new Thread(refresh)).start();

            mSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The settings flag picks the path: queue the send for the background service,
                    // or upload and send from here while the progress dialog is shown.
                    if (mSettingsManager.isExperimentalBackgroundUploads()) {
                        queueBackgroundUpload();
                    }
                    else {
                        final List<String> selectedFriends = mAdapter.getSelectedFriends();
                        final boolean sendToAll = mAdapter.isAllFriends();
                        final boolean sendToStory = mAdapter.isMyStory();

                        // Nothing is sent unless at least one friend, All Friends or My Story is
                        // selected.
                        if (selectedFriends.isEmpty() && sendToAll == false && sendToStory == false) {
                            Toast.makeText(mContext, R.string.info_select_recipients, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            (new DialogWrapper(mProgressDialog)).show();
                            mProgressDialog.setContent(mContext.getString(R.string.info_uploading_to_snapchat));

                            // After a successful upload, a second press only resends the payload.
                            if (mUploaded) {
                                sendToRecipients(selectedFriends, sendToAll, sendToStory);
                            }
                            else {
                                MediaUpload media = new MediaUpload();

                                media.setFile(mMediaFile);
                                media.setMediaId(mMediaId);

                                // Videos are marked zipped; any media type other than "image"
                                // or "video" keeps type 0 and is sent as an image.
                                if (mMediaType.equals("image"))
                                    media.setType(0);
                                else if (mMediaType.equals("video")) {
                                    media.setType(1);
                                    media.setZipped(true);
                                }

                                final MediaUploadRequest uploadMediaRequest = new MediaUploadRequest(mContext, media);

                                uploadMediaRequest.executeAsync(new HttpCallback<Void>() {
                                    @Override
                                    public void onSuccess(Response response, Void data) {
                                        // Only 200 counts as an uploaded file; any other code goes
                                        // to onFailure with a null exception, so handleSendError
                                        // works from the response code.
                                        if (response.code() == 200) {
                                            mUploaded = true;

                                            mProgressDialog.setContent(mContext.getString(R.string.info_sending_to_recipients));

                                            sendToRecipients(selectedFriends, sendToAll, sendToStory);
                                        }
                                        else {
                                            onFailure(response, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Response response, Throwable exception) {
                                        handleSendError(uploadMediaRequest, response, exception);
                                    }
                                });
                            }
                        }
                    }
                }
            });

            mAdapter.setSelectionChangeListener(new SendAdapter.SelectionChangeListener() {
                @Override
                public void onSelectionChanged(List<String> usernames, boolean allFriends, boolean myStory) {
                    // Builds the bar text: the selected names are joined, All Friends replaces
                    // them, and My Story is put in front. Example: names [x, y] with My Story
                    // checked gives the My Story title followed by ", x, y"; with All Friends also
                    // checked it gives the My Story title and the All Friends title.
                    String result = "";

                    if (usernames.size() > 0)
                        result = UiUtils.joinHtmlEscaped(usernames);

                    if (allFriends)
                        result = mContext.getString(R.string.title_all_friends);

                    if (myStory)
                        result = mContext.getString(R.string.title_my_story) + (result.isEmpty() ? "" : ", " + result);

                    mRecipientsText.setText(result);
                    mBottomBar.setVisibility(TextUtils.isEmpty(result) ? View.GONE : View.VISIBLE);

                    // The scroll waits 100 ms so the new text is laid out before scrolling to the
                    // end, keeping the last recipient in view.
                    mHorizontalScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHorizontalScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                        }
                    }, 100);
                }
            });
        }

        return view;
    }

    /**
     * Builds the same upload and send payloads as the direct path, stores them as one row in the
     * background uploads table, starts BackgroundUploadIntentService with that row's id, then
     * leaves for the main screen without waiting for any result.
     */
    public void queueBackgroundUpload() {
        final List<String> selectedFriends = mAdapter.getSelectedFriends();
        final boolean sendToAll = mAdapter.isAllFriends();
        final boolean sendToStory = mAdapter.isMyStory();

        if (selectedFriends.isEmpty() && sendToAll == false && sendToStory == false) {
            Toast.makeText(mContext, R.string.info_select_recipients, Toast.LENGTH_SHORT).show();
        }
        else {
            MediaUpload mediaUpload = new MediaUpload();
            mediaUpload.setMediaId(mMediaId);
            mediaUpload.setFile(mMediaFile);

            if (mMediaType.equals("image"))
                mediaUpload.setType(0);
            else if (mMediaType.equals("video")) {
                mediaUpload.setType(1);
                mediaUpload.setZipped(true);
            }

            List<String> receivers = new ArrayList<>();
            // displayNames is the same list object as selectedFriends, so when All Friends is
            // chosen the selected list itself is cleared and refilled with every eligible friend
            // name.
            List<String> displayNames = selectedFriends;

            if (sendToAll) {
                List<Friend> allFriends = mFriendsTable.getFriends();
                displayNames.clear();

                // Friend types 0, 1 and 6 are the ones that can receive snaps
                for (Friend f : allFriends) {
                    if ((f.getType() == Friend.TYPE_MUTUAL || f.getType() == Friend.TYPE_PENDING || f.getType() == Friend.TYPE_FOLLOWING) && !displayNames.contains(f.getName()))
                        displayNames.add(f.getName());
                }
            }

            // receivers stays parallel to displayNames: one user id per name, or an empty string
            // when the friend is unknown or has no id, so index i of each list refers to the same
            // recipient.
            for (String name : displayNames) {
                Friend friend = mFriendsTable.getFriend(name);

                if (friend != null && friend.getUserID() != null)
                    receivers.add(friend.getUserID());
                else
                    receivers.add("");
            }

            SendMediaPayload payload = new SendMediaPayload();
            payload.setRetried(false);
            payload.setMediaId(mMediaId);
            // The time goes in as text, so a duration of 5 becomes "5".
            payload.setTime(String.valueOf(mMediaTime));
            payload.setRecipients(displayNames);
            payload.setRecipientIds(receivers);
            payload.setPostToStory(sendToStory);

            if (mMediaType.equals("image")) {
                payload.setVideo(false);
                payload.setType(0);
            }
            else if (mMediaType.equals("video")) {
                payload.setVideo(true);
                payload.setType(1);

                // Only a video posted to the story gets a thumbnail: the account's custom
                // thumbnail if that setting is on and the file exists, otherwise the thumbnail
                // from the arguments if it exists, otherwise none.
                if (sendToStory) {
                    File customThumbnail = mMediaManager.getVideoThumbnailFile(mSnapchatAccount.getUsername());

                    if (mSettingsManager.isCustomVideoThumbnail() && customThumbnail.exists()) {
                        payload.setThumbnail(customThumbnail);
                    }
                    else if (mThumbnailFile != null && mThumbnailFile.exists()) {
                        payload.setThumbnail(mThumbnailFile);
                    }
                }
            }

            MediaItem newItem = new MediaItem(mediaUpload, payload);

            // Only the returned row id goes into the intent; the upload and payload themselves
            // stay in the table row.
            long id = mBackgroundUploadsTable.insert(newItem);

            Intent backgroundIntent = new Intent(mContext, BackgroundUploadIntentService.class);
            backgroundIntent.putExtra("id", id);

            mContext.startService(backgroundIntent);
            mSnapchatAccountManager.openMainAfterSend();
        }
    }

    /**
     * Sends the media to the chosen recipients once the upload has succeeded. It expands All
     * Friends into explicit names, builds the parallel name and id lists, and fills the payload
     * exactly as queueBackgroundUpload does, then sends it asynchronously.
     */
    public void sendToRecipients(List<String> selectedFriends, boolean sendToAll, boolean sendToStory) {
        List<String> receivers = new ArrayList<>();
        List<String> displayNames = selectedFriends;

        if (sendToAll) {
            List<Friend> allFriends = mFriendsTable.getFriends();
            displayNames.clear();

            // Friend types 0, 1 and 6 are the ones that can receive snaps
            for (Friend f : allFriends) {
                if ((f.getType() == Friend.TYPE_MUTUAL || f.getType() == Friend.TYPE_PENDING || f.getType() == Friend.TYPE_FOLLOWING) && !displayNames.contains(f.getName()))
                    displayNames.add(f.getName());
            }
        }

        for (String name : displayNames) {
            Friend friend = mFriendsTable.getFriend(name);

            if (friend != null && friend.getUserID() != null)
                receivers.add(friend.getUserID());
            else
                receivers.add("");
        }

        SendMediaPayload payload = new SendMediaPayload();
        payload.setRetried(false);
        payload.setMediaId(mMediaId);
        payload.setTime(String.valueOf(mMediaTime));
        payload.setRecipients(displayNames);
        payload.setRecipientIds(receivers);
        payload.setPostToStory(sendToStory);

        if (mMediaType.equals("image")) {
            payload.setVideo(false);
            payload.setType(0);
        }
        else if (mMediaType.equals("video")) {
            payload.setVideo(true);
            payload.setType(1);

            if (sendToStory) {
                File customThumbnail = mMediaManager.getVideoThumbnailFile(mSnapchatAccount.getUsername());

                if (mSettingsManager.isCustomVideoThumbnail() && customThumbnail.exists()) {
                    payload.setThumbnail(customThumbnail);
                }
                else if (mThumbnailFile != null && mThumbnailFile.exists()) {
                    payload.setThumbnail(mThumbnailFile);
                }
            }
        }

        final SendMediaRequest sendMediaRequest = new SendMediaRequest(mContext, payload);
        sendMediaRequest.executeAsync(new HttpCallback<Void>() {
            @Override
            public void onSuccess(Response response, Void data) {
                int code = response.code();
                // 200, 201 and 202 all count as sent; any other code is passed to handleSendError
                // with a null exception.
                if (code == 200 || code == 201 || code == 202) {
                    SendSnapEvent event = new SendSnapEvent(mContext);
                    if (mMediaType.equals("image")) {
                        event.setSendAction("Photo");
                    } else if (mMediaType.equals("video")) {
                        event.setSendAction("Video");
                    }
                    event.setSendLabel("Success");
                    AnalyticsManager.sendEvent(event);

                    (new DialogWrapper(mProgressDialog)).dismiss();
                    // The main screen is opened only after the analytics event is sent and the
                    // progress dialog is dismissed.
                    mSnapchatAccountManager.openMainAfterSend();
                } else {
                    handleSendError(sendMediaRequest, response, null);
                }
            }

            @Override
            public void onFailure(Response response, Throwable exception) {
                handleSendError(sendMediaRequest, response, exception);
            }
        });
    }

    /**
     * Dismisses the progress dialog, picks a message and an analytics label from the HTTP status,
     * shows an error dialog and sends the event. When response is null, exception must be
     * non-null, because its message is read.
     */
    public void handleSendError(HttpRequest request, Response response, Throwable exception) {
        mProgressDialog.dismiss();

        String message = "";

        SendSnapEvent event = new SendSnapEvent(mContext);

        if (mMediaType.equals("image")) {
            event.setSendAction("Photo");
        } else if (mMediaType.equals("video")) {
            event.setSendAction("Video");
        }

        if (response != null) {
            int code = response.code();

            // For example, 401 or 403 sets the Logged Out label and leaves the message empty; 413
            // opens a relaunch dialog; any other status uses the HTTP reason phrase as the
            // message. When response is null, no label is set.
            switch (code) {
                case 403:
                case 401:
                    event.setSendLabel("Logged Out");

                    break;
                // The positive button restarts through the launch activity; the generic error
                // dialog below still opens as well, with an empty message.
                case 413: {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                    builder.title(R.string.title_error_occurred);
                    builder.content(mContext.getString(R.string.error_media_size_rejected));
                    builder.positiveText(R.string.button_relaunch);
                    builder.callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            mSnapchatAccountManager.startLaunchActivity();
                        }
                    });
                    builder.show();

                    event.setSendLabel("Size Limit Exceeded");

                    break;
                }
                default:
                    message = response.message();

                    event.setSendLabel("Unknown Error");

                    break;
            }
        }
        else {
            message = exception.getMessage();
        }

        // Shown in every case, including 401, 403 and 413, where the message is still empty.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.title(R.string.title_error_occurred);
        builder.content(message);
        builder.positiveText(R.string.button_close);
        builder.show();

        AnalyticsManager.sendEvent(event);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the adapter; returning true marks the change as handled.
        mFilter.filter(newText);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling.
        return false;
    }

    /**
     * If the search box is hidden, it is shown with focus and the keyboard. Otherwise focus moves
     * to the outer layout before the box is hidden, so the hidden SearchView does not keep focus,
     * and then the keyboard is hidden.
     */
    public void toggleSearch() {
        if (mSearchView.getVisibility() == View.GONE) {
            mSearchView.setVisibility(View.VISIBLE);
            mSearchView.requestFocus();
            UiUtils.toggleKeyboard(mContext);
        }
        else {
            mLayout.requestFocus();
            mSearchView.setVisibility(View.GONE);
            UiUtils.hideKeyboard((Activity) mContext);
        }
    }

    /**
     * Runs on a worker thread and builds the items in section order: My Story, All Friends, the
     * reply user, best friends, recent friends, then all sorted friends. The finished list goes to
     * updateList, which applies it on the main thread.
     */
    public Runnable refresh = new Runnable() {
        @Override
        public void run() {
            List<Object> allItems = new ArrayList<>();

            allItems.add(new MyStoryItem());
            allItems.add(new AllFriendsItem());

            List<Friend> totalFriends = mFriendsTable.getFriends();
            Collections.sort(totalFriends);

            String username = mFriendManager.getReplyUsername();

            // An empty reply username means there is no reply target; otherwise that user is
            // preselected and listed in the reply group.
            if (!username.isEmpty()) {
                mAdapter.addSelectedFriend(username);

                Friend replyModel = mFriendsTable.getFriend(username);

                // A reply user missing from the friends table still gets a row, as a placeholder
                // Friend with an empty user id.
                if (replyModel == null) {
                    replyModel = new Friend();
                    replyModel.setName(username);
                    replyModel.setUserID("");
                }

                replyModel.setFriendsListGroupingType(Friend.FriendGroupingType.REPLY);

                allItems.add(replyModel);
            }

            List<String> bestFriends = mFriendManager.getBests();

            for (String name : bestFriends) {
                Friend friend = mFriendsTable.getFriend(name);

                // Best-friend names not found in the table are skipped.
                if (friend != null) {
                    allItems.add(friend.setFriendsListGroupingType(Friend.FriendGroupingType.BESTS));
                }
            }

            List<String> recentsNames = mFriendManager.getRecents();
            // Recents are listed in the reverse of the order getRecents returns them, and names
            // missing from the table are skipped.
            Collections.reverse(recentsNames);

            for (String name : recentsNames) {
                Friend friend = mFriendsTable.getFriend(name);

                if (friend != null)
                    allItems.add(friend.setFriendsListGroupingType(Friend.FriendGroupingType.RECENTS));
            }

            // The full section skips shared stories and keeps only mutual, pending and following
            // friends, the same types the send paths use for All Friends. A friend can therefore
            // appear in more than one section.
            for (Friend friend : totalFriends) {
                if (!friend.isSharedStory()) {
                    switch (friend.getType()) {
                        case Friend.TYPE_MUTUAL:
                        case Friend.TYPE_PENDING:
                        case Friend.TYPE_FOLLOWING:
                            allItems.add(friend);
                            break;
                    }
                }
            }

            updateList(allItems);
        }
    };

    /**
     * Posts to the main-thread handler because adapter changes must happen on the UI thread. The
     * adapter is cleared and refilled within one posted run, so each refresh replaces the whole
     * list.
     */
    private synchronized void updateList(final List<Object> items) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.clear();

                for (Object item : items) {
                    mAdapter.add(item);
                }
            }
        });
    }
}
