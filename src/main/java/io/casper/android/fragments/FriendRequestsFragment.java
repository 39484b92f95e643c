/*
 * Lists people from the added-me cache table, blocked entries first and each group sorted by
 * Friend's natural order. The refresh runnable reads the table on a new background thread, filters
 * the rows and hands them to updateAdapter, which posts the swap to the main thread. Refresh runs
 * once when the view is created and again on each refresh-friends broadcast that arrives while the
 * fragment is resumed.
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
import android.widget.TextView;

import io.casper.android.R;
import io.casper.android.adapter2.FriendAdapter;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.AddedMeFriendsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FriendRequestsFragment extends Fragment {

    private AddedMeFriendsTable mAddedMeFriendsTable;
    private FriendAdapter mAdapter;
    private Context mContext;
    private TextView mEmptyText;
    private StickyListHeadersListView mListView;
    private Handler mHandler;

    private BroadcastReceiver mReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast starts a new thread so the table reads stay off the main thread.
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
        mContext                = getActivity();
        mHandler                = new Handler(Looper.getMainLooper());
        mAddedMeFriendsTable    = AddedMeFriendsTable.getInstance();

        View view = inflater.inflate(R.layout.fragment_friends_requests, container, false);

        mListView = (StickyListHeadersListView) view.findViewById(R.id.listview);
        mEmptyText = (TextView) view.findViewById(R.id.emptyText);

        mAdapter = new FriendAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyText);

        Thread thread = new Thread(refresh);
        thread.start();

        return view;
    }

    public Runnable refresh = new Runnable() {
        @Override
        public void run() {
            List<Object> items = new ArrayList<>();

            // Two queries split the table on the TYPE column: rows equal to the blocked type, and
            // all the others.
            List<Friend> blockedFriends = mAddedMeFriendsTable.getFriendsWhere(AddedMeFriendsTable.AddedMeFriendsType.TYPE, String.valueOf(Friend.TYPE_BLOCKED));
            List<Friend> otherFriends   = mAddedMeFriendsTable.getFriendsWhereNot(AddedMeFriendsTable.AddedMeFriendsType.TYPE, String.valueOf(Friend.TYPE_BLOCKED));

            Collections.sort(blockedFriends);
            Collections.sort(otherFriends);

            // Appending to the blocked list puts blocked entries ahead of the rest in the final
            // order.
            blockedFriends.addAll(otherFriends);

            for (Friend friend : blockedFriends) {
                // Shared stories and mutual friends are skipped; each kept friend is grouped by
                // TYPE, and the value returned by the setter is what goes into the list.
                if (!friend.isSharedStory() && friend.getType() != Friend.TYPE_MUTUAL) {
                    items.add(friend.setFriendsListGroupingType(Friend.FriendGroupingType.TYPE));
                }
            }

            updateAdapter(items);
        }
    };

    /**
     * synchronized guards only the post call; the adapter itself changes on the main thread inside
     * the posted runnable.
     */
    private synchronized void updateAdapter(final List<Object> objects) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Clearing and then adding every object replaces the whole list in one main-thread
                // step.
                mAdapter.clear();

                for (Object object : objects) {
                    mAdapter.add(object);
                }
            }
        });
    }
}
