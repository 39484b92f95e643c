/*
 * Shows the snaps of one conversation in a swipe-to-refresh list. onCreateView parses the
 * conversation from the "conversation" argument and fills the adapter from it at once. A pull to
 * refresh calls fetchSnaps, which requests the same conversation by id and rebuilds the adapter
 * from the response. Both paths show the empty text only when no snap was added. A failed request
 * opens a dialog whose retry button sends the same request again with the same callback, so a
 * retry ends the same way as the first try.
 */
package io.casper.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.squareup.okhttp.Response;

import io.casper.android.R;
import io.casper.android.adapter.ConversationSnapsAdapter;
import io.casper.android.network.request.ConversationRequest;
import io.casper.android.data.api.response.ConversationResponse;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.AccountStore;
import io.casper.android.model.Account;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.ui.DividerItemDecoration;

import java.util.List;

public class ConversationFragment extends Fragment {

    private static final String TAG = "ConversationFragment";

    private ConversationSnapsAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private TextView mEmptyText;
    private Context mContext;

    private Account mSnapchatAccount;
    private AccountStore mAccountManager;

    private Conversation mConversation;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext            = getActivity();
        mAccountManager     = new AccountStore(mContext);
        mSnapchatAccount    = mAccountManager.getActiveAccount();
        // The arguments must hold a "conversation" JSON string, because the parsed Conversation is
        // used below without a null check.
        mConversation       = new Gson().fromJson(getArguments().getString("conversation"), Conversation.class);

        View view = inflater.inflate(R.layout.fragment_conversation_snaps, container, false);
        mRefreshView    = (SwipeRefreshLayout)  view.findViewById(R.id.refreshView);
        mRecyclerView   = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyText      = (TextView) view.findViewById(R.id.emptyText);

        mRefreshView.setColorSchemeColors(mContext.getResources().getColor(R.color.theme_primary));

        mLayoutManager = new LinearLayoutManager(mContext);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchSnaps();
            }
        });

        mAdapter = new ConversationSnapsAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);

        // The snaps come from the conversation passed in, so the list shows without waiting for a
        // network call.
        List<Snap> snaps = mConversation.getConversationMessages().getSnaps();

        mAdapter.clear();

        for (Snap snap : snaps ) {
            DebugLog.debugFormat(TAG, "Snap=%s", new Gson().toJson(snap));

            // Broadcast snaps are left out, here and in fetchSnaps.
            if (!snap.isBroadcast()) {
                mAdapter.addSnap(snap);
            }
        }

        // INVISIBLE rather than GONE keeps the empty text's space in the layout.
        if (mAdapter.getItemCount() == 0) {
            mEmptyText.setVisibility(View.VISIBLE);
        } else {
            mEmptyText.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    /**
     * Retrieve the most recent snaps in the conversations and update the adapter.
     */
    public void fetchSnaps() {
        setRefreshing(true);
        // The request is final so the retry button in onFailure can send this same request object
        // again.
        final ConversationRequest request = new ConversationRequest(mContext, mConversation.getId());
        request.executeAsync(new ResponseCallback<ConversationResponse>() {
            @Override
            public void onSuccess(Response response, ConversationResponse conversationResponse) {
                List<Snap> snaps = conversationResponse.getConversation().getConversationMessages().getSnaps();

                // Clearing before refilling makes a refresh replace the list rather than append to
                // it: with 3 snaps shown and 2 non-broadcast snaps fetched, 2 rows remain.
                mAdapter.clear();
                for (Snap snap : snaps) {
                    if (!snap.isBroadcast()) {
                        mAdapter.addSnap(snap);
                    }
                }

                // The spinner stops before the empty text is decided, using the same visibility
                // rule as onCreateView.
                setRefreshing(false);

                if (mAdapter.getItemCount() == 0) {
                    mEmptyText.setVisibility(View.VISIBLE);
                } else {
                    mEmptyText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFailure(Response response, Throwable ex) {
                setRefreshing(false);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext);

                builder.title(R.string.title_error_occurred);
                // The throwable's message becomes the dialog body.
                builder.content(ex.getMessage());
                builder.positiveText(R.string.button_retry);
                builder.negativeText(R.string.button_cancel);
                // this is the anonymous callback itself; keeping it lets a retry reuse it, so a
                // retry that fails again opens another dialog and one that succeeds rebuilds the
                // list.
                final ResponseCallback<ConversationResponse> httpCallback = this;
                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        setRefreshing(true);
                        request.executeAsync(httpCallback);
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Stop or disable the refresh icon
     */
    public void setRefreshing(boolean refreshing) {
        // Only false reaches the view, stopping the SwipeRefreshLayout spinner; a call with true
        // changes nothing here.
        if (!refreshing) {
            mRefreshView.setRefreshing(false);
        }
    }
}
