/*
 * Opens a chat screen for one conversation, passed as JSON in the "conversation" intent extra.
 * onCreate returns early when the user is not logged in. Otherwise it decodes the conversation and
 * finds the other participant by removing the user's own name from the participant list. It then
 * titles the screen with that participant's display name, wires up the views, the ChatAdapter and
 * the ads, and shows an authenticating progress dialog. A notice that chat is unstable is shown
 * once, tracked through LearntPreferences. Back disconnects a connected ChatSession and finishes
 * half a second later.
 */
package io.casper.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import io.casper.android.R;
import io.casper.android.activity.base.BaseActivity;
import io.casper.android.adapter.ChatAdapter;
import io.casper.android.manager.CasperAdManager;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.GatewayConfig;
import io.casper.android.api.model.MessagingAuth;
import io.casper.android.chat.ChatSession;
import io.casper.android.ui.EndlessRecyclerView;

import java.util.List;

public class ChatActivity extends BaseActivity
{
    /**
     * The base context for this activity
     */
    private Context mContext;

    /**
     * Toolbar
     */
    private Toolbar mToolbar;

    /**
     * Gson conversation
     */
    private Conversation mConversation;

    /**
     * Progress bar
     */
    private ProgressBar mProgressBar;

    /**
     * Main layout view
     */
    private EndlessRecyclerView mRecyclerView;

    /**
     * Adapter
     */
    private ChatAdapter mListAdapter;

    /**
     * The edittext for typing messages
     */
    private EditText mMessageText;

    /**
     * The send button
     */
    private ImageButton mSendButton;

    /**
     * Chat session
     */
    private ChatSession mChatSession;

    /**
     * Ad manager
     */
    private CasperAdManager mAdManager;

    /**
     * Progress dialog
     */
    private MaterialDialog mProgressDialog;

    /**
     * Our session data
     */
    private MessagingAuth mMessagingAuth;

    /**
     * Sequence number for messages
     */
    @SuppressWarnings("all")
    private long mSeqNum = 0, mRecipientSeqNum = 0;

    /**
     * The gateway info
     */
    private GatewayConfig mMessagingGatewayInfo;

    /**
     * The conversations ID
     */
    private String mConversationId;

    /**
     * Conversations username
     */
    private String mConversationUsername;

    /**
     * Manages our learnt lessons
     */
    private LearntPreferences mLearnManager;

    @Override
    public void onBackPressed()
    {
        // A disconnect is attempted only when a session exists and reports CONNECTED. A null or
        // unconnected session goes straight to the delayed finish.
        if (mChatSession != null && mChatSession.getConnectionState() == ChatSession.ConnectionState.CONNECTED)
        {
            mChatSession.disconnect();
        }
        // super.onBackPressed is never called, so this delayed finish, 500 ms later on the current
        // thread's looper, is the only way back leaves the screen.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                finish();
            }
        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Check if authenticated
        if (!ensureLoggedIn())
        {
            // Returning before setContentView means none of the views or fields below are set up
            // for a user who is not logged in.
            return;
        }

        setContentView(R.layout.activity_chat);

        mContext = this;
        mLearnManager = new LearntPreferences(mContext);

        String conversationJson = getIntent().getStringExtra("conversation");
        // The extra is required: Gson returns null for a null string, and getParticipants on the
        // next line would then throw.
        mConversation = new Gson().fromJson(conversationJson, Conversation.class);

        List<String> participants = mConversation.getParticipants();
        // Removing the user's own name changes the decoded list itself. For example, ["me",
        // "alice"] becomes ["alice"], so index 0 is the other person. If the own name is not in
        // the list, index 0 is simply the first participant.
        participants.remove(mSnapchatAccount.getUsername());
        mConversationUsername = participants.get(0);
        mConversationId = mConversation.getId();
        // The title shows the resolved display name, not the raw username.
        setTitle(FriendManager.resolveDisplayName(mConversationUsername));

        // Build a progress dialog
        MaterialDialog.Builder progressBuilder = new MaterialDialog.Builder(mContext);
        // progress(true, 0) makes this an indeterminate spinner with no maximum.
        progressBuilder.progress(true, 0);
        progressBuilder.content(getString(R.string.info_authenticating_chat));
        // The dialog is built here but shown only after the views and ads are ready.
        mProgressDialog = progressBuilder.build();

        // Ad manager
        mAdManager = new CasperAdManager(mContext);

        // Find the views
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mMessageText = (EditText) findViewById(R.id.messageText);
        mSendButton = (ImageButton) findViewById(R.id.sendButton);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mRecyclerView = (EndlessRecyclerView) findViewById(R.id.recyclerView);

        // Setup adapter
        mListAdapter = new ChatAdapter(mContext);

        // Set adapter to view
        mRecyclerView.setAdapter(mListAdapter);

        // Setup the toolbar into the action bar
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Show a banner ad
        mAdManager.showBannerAd((LinearLayout) findViewById(R.id.adView));

        // Show a interstitial ad
        mAdManager.showInterstitial();

        // Progress dialog
        mProgressDialog.show();

        // Warn once that chat is unstable
        if (!mLearnManager.isLearnt(LearntPreferences.CHAT_UNSTABLE))
        {
            // The notice is marked as learnt before it is shown, so it never appears again, even
            // if the activity closes while the dialog is still open.
            mLearnManager.setLearnt(LearntPreferences.CHAT_UNSTABLE);

            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(mContext);
            dialogBuilder.title(R.string.title_info);
            dialogBuilder.content(R.string.info_chat_unstable);
            dialogBuilder.positiveText(R.string.button_ok);
            dialogBuilder.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The up arrow finishes at once, skipping the disconnect and the 500 ms delay that
                // onBackPressed performs.
                finish();
                return true;
            }
        }
        return false;
    }
}
