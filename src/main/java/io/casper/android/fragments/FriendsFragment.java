/*
 * Shows the friends list and an add-friend button. A background refresh builds the rows from the
 * friends table in three runs: best friends, then recents in reverse order, then every
 * non-deleted, non-shared-story friend with blocked ones first. It then posts the rows to the
 * adapter on the main thread. It runs when the view is created and on each refresh-friends
 * broadcast while resumed. Adding a friend asks for a username and turns down names already
 * pending or mutual in the table. Otherwise it sends a FriendRequest behind a progress dialog and,
 * on success, fetches conversations and hands them to the sync manager.
 */
package io.casper.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter2.FriendAdapter;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.android.network.request.FriendRequest;
import io.casper.android.data.api.model.ConversationsResponse;
import io.casper.android.data.api.response.FriendResponse;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.dialog2.DialogWrapper;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.net.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FriendsFragment extends Fragment {

    private FriendsTable mFriendsTable;
    private FriendAdapter mAdapter;
    private FriendManager mFriendManager;
    private SnapchatSyncManager mSnapchatSyncManager;
    private Context mContext;
    private Button mAddButton;
    private TextView mEmptyText;
    private MaterialDialog mProgressDialog;
    private StickyListHeadersListView mListView;

    private Handler mHandler;

    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast runs refresh on a new thread so the table reads stay off the main
            // thread.
            Thread thread = new Thread(refresh);
            thread.start();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mContext.registerReceiver(mReciever, new IntentFilter("io.casper.android.INTENT_REFRESH_FRIENDS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so the receiver is registered only while the
        // fragment is resumed.
        mContext.unregisterReceiver(mReciever);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext            = getActivity();
        mHandler            = new Handler(Looper.getMainLooper());
        mFriendsTable       = FriendsTable.getInstance();
        mFriendManager      = new FriendManager(mContext);
        mSnapchatSyncManager = new SnapchatSyncManager(mContext);

        // The progress dialog is built once and reused for every add; being non-cancelable, it
        // stays up until the request's callback dismisses it.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
        builder.progress(true, 0);
        builder.content(mContext.getString(R.string.info_one_moment));

        mProgressDialog = builder.build();
        mProgressDialog.setCancelable(false);

        View view = inflater.inflate(R.layout.fragment_friends, container, false);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.listview);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);
        mAddButton =  (Button) view.findViewById(R.id.addButton);

        mAdapter            = new FriendAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyText);

        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);
                builder.title(R.string.button_add_friend);

                builder.positiveText(R.string.button_add_friend);
                builder.negativeText(R.string.button_cancel);

                builder.input(mContext.getString(R.string.title_username_hint), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // A null result means the name is not in the local table, and the request
                        // goes ahead.
                        Friend friend = mFriendsTable.getFriend(input.toString());

                        // Only pending or mutual entries stop here with a toast; any other type,
                        // blocked included, still sends the request.
                        if (friend != null && (friend.getType() == Friend.TYPE_PENDING || friend.getType() == Friend.TYPE_MUTUAL)) {
                            Toast.makeText(mContext, R.string.info_friend_mutual_request, Toast.LENGTH_SHORT).show();
                        } else {
                            mProgressDialog.show();

                            FriendRequest request = new FriendRequest(mContext, input.toString());
                            request.addFriend();
                            request.executeAsync(new ResponseCallback<FriendResponse>() {
                                @Override
                                public void onSuccess(Response response, FriendResponse friendResponse) {
                                    // The dialog is dismissed first in both callbacks, so it never
                                    // outlives the request.
                                    mProgressDialog.dismiss();

                                    // A response can arrive yet report failure; that case goes to
                                    // onFailure with the server's message, so the user sees the
                                    // same toast either way.
                                    if (friendResponse.isSuccessful()) {
                                        Toast.makeText(mContext, friendResponse.getMessage(), Toast.LENGTH_SHORT).show();

                                        // After a successful add, conversations are fetched again
                                        // and synced; a failure of this fetch is dropped without a
                                        // message.
                                        new ConversationsRequest(mContext).executeAsync(new ResponseCallback<ConversationsResponse>() {
                                            @Override
                                            public void onSuccess(Response response, ConversationsResponse conversationsResponse) {
                                                mSnapchatSyncManager.syncConversationsResponse(conversationsResponse);
                                            }

                                            @Override
                                            public void onFailure(Response response, Throwable throwable) { }
                                        });
                                    } else {
                                        onFailure(response, new Exception(friendResponse.getMessage()));
                                    }
                                }

                                @Override
                                public void onFailure(Response response, Throwable ex) {
                                    mProgressDialog.dismiss();
                                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

                // DialogWrapper prints rather than throws if showing the dialog fails.
                DialogWrapper dialogWrapper = new DialogWrapper(builder.build());
                dialogWrapper.show();
            }
        });

        Thread thread = new Thread(refresh);
        thread.start();

        return view;
    }

    public Runnable refresh = new Runnable() {
        @Override
        public void run() {
            List<Object> items = new ArrayList<>();

            List<Friend> blockedFriends = mFriendsTable.getFriendsWhere(FriendsTable.FriendListType.TYPE, String.valueOf(Friend.TYPE_BLOCKED));
            List<Friend> otherFriends   = mFriendsTable.getFriendsWhereNot(FriendsTable.FriendListType.TYPE, String.valueOf(Friend.TYPE_BLOCKED));

            Collections.sort(blockedFriends);
            Collections.sort(otherFriends);

            // Each best's name is looked up in the table; names with no row are skipped, so the
            // bests run can be shorter than getBests.
            List<String> bests = mFriendManager.getBests();

            for (String best : bests) {
                Friend bestFriend = mFriendsTable.getFriend(best);

                if (bestFriend != null) {
                    items.add(bestFriend.setFriendsListGroupingType(Friend.FriendGroupingType.BESTS));
                }
            }

            List<String> recents = mFriendManager.getRecents();

            // The recents are shown in reverse of getRecents' order: ["a", "b", "c"] gives rows c,
            // b, a.
            Collections.reverse(recents);

            for (String recent : recents) {
                Friend recentFriend = mFriendsTable.getFriend(recent);

                if (recentFriend != null) {
                    items.add(recentFriend.setFriendsListGroupingType(Friend.FriendGroupingType.RECENTS));
                }
            }

            // Appending puts the sorted blocked friends before the sorted others; a friend already
            // shown under bests or recents can appear again here.
            blockedFriends.addAll(otherFriends);

            for (Friend friend : blockedFriends) {
                // Shared stories and deleted friends are skipped; only blocked friends are set to
                // the TYPE grouping, and the others keep whatever grouping the Friend already had.
                if (!friend.isSharedStory() && friend.getType() != Friend.TYPE_DELETED) {
                    if (friend.getType() == Friend.TYPE_BLOCKED) {
                        friend.setFriendsListGroupingType(Friend.FriendGroupingType.TYPE);
                    }

                    items.add(friend);
                }
            }

            updateAdapter(items);
        }
    };

    /**
     * synchronized guards only the post; setItems hands the adapter the whole list in one call on
     * the main thread.
     */
    private synchronized void updateAdapter(final List<Object> objects) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.setItems(objects);
            }
        });
    }
}
