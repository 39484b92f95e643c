package io.casper.android.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.adapter.ChatAdapter;
import io.casper.android.adapter.ConversationSnapsAdapter;
import io.casper.android.api.model.ChatMessage;
import io.casper.android.api.model.GatewayConfig;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.chat.ChatSession;
import io.casper.android.database.AccountTable;
import io.casper.android.fragments.ViewerFragment;
import io.casper.android.listeners.MessageListener;
import io.casper.android.listeners.StateListener;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.messages.ConnectResponse;
import io.casper.android.messages.Message;
import io.casper.android.model.Account;
import io.casper.android.network.request.ConversationRequest;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.standin.ChatGateway;
import io.casper.standin.ConversationsService;
import io.casper.standin.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The snaps jobs, logged in as bob, who got a photo snap from alice.
 */
@RunWith(RobolectricTestRunner.class)
public class SnapsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // Both accounts exist, and the delivered snap carries the content "photo", which the
        // download test reads back from the cache file.
        mServer = StandInSession.start("alice", "bob");
        mServer.service(ConversationsService.class).deliverSnap("alice", Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);

        // Every request below runs as bob.
        StandInSession.logIn("bob");
    }

    @After
    public void tearDown() {
        // The download test stops the server itself and clears the field, so it is not stopped
        // twice.
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void snapsPageListsConversationsAndSyncs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is set and filled in the background, so the wait checks for both.
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });

        assertEquals("alice~bob", ((Conversation) list.getAdapter().getItem(0)).getId());
        // Loading the snaps page also stores the messaging gateway info.
        assertNotNull(new SnapchatManager(mContext).getMessagingGatewayInfo());
    }

    @Test
    public void conversationDownloadMapsStatusCodes() throws Exception {
        Snap received = receivedSnap();
        ConversationSnapsAdapter adapter = new ConversationSnapsAdapter(mContext);

        // 200: the media lands in the snap's cache file
        assertTrue(download(adapter, received).endsWith(tail(R.string.item_media_time_tap_view)));
        assertEquals("photo", FileUtils.readFileToString(new InternalCacheManager(mContext).getMediaFile(received)));

        // 404 / 410: deleted
        assertEquals(mContext.getString(R.string.info_deleted), download(new ConversationSnapsAdapter(mContext), snap("1r")));

        // other failures: tap to retry
        mServer.stop();
        // With the server stopped, the request fails without a status code, which shows as tap to
        // retry.
        mServer = null;
        assertTrue(download(new ConversationSnapsAdapter(mContext), snap("2r")).endsWith(tail(R.string.info_failed_tap_retry)));
    }

    @Test
    public void deadSessionLogsOutOnDownload() throws Exception {
        Snap received = receivedSnap();
        Account account = new AccountStore(mContext).getActiveAccount();
        account.setAuthToken("stale");
        // The stale token is written to storage so the download request sends it.
        AccountTable.getInstance().update(account);

        new ConversationSnapsAdapter(mContext).downloadSnap(received);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new AccountStore(mContext).getActiveAccount() == null;
            }
        });
    }

    @Test
    public void viewerShowsSnapAndMarksScreenshot() throws Exception {
        Snap received = receivedSnap();
        // Downloading first puts the media in the cache file, so the viewer has something to show.
        download(new ConversationSnapsAdapter(mContext), received);

        Intent intent = new Intent(mContext, ViewerActivity.class)
                .putExtra("type", ViewerFragment.TYPE_SNAP)
                .putExtra("data", new Gson().toJson(received));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        Toolbar toolbar = (Toolbar) viewer.findViewById(R.id.toolbar);
        assertEquals(FriendManager.resolveDisplayName("alice"), toolbar.getTitle().toString());

        ViewerFragment fragment = (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.viewerContainer);
        // The menu handler is called directly with the toolbar's item, the same path a tap on it
        // would take.
        fragment.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_mark_screenshot));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return receivedSnap().getState() == Snap.STATE_SCREENSHOT;
            }
        });
    }

    @Test
    public void chatSessionConnectsAndChatOpens() throws Exception {
        // Conversations are synced before the session connects.
        new SnapchatSyncManager(mContext).syncConversationsResponse(new ConversationsRequest(mContext).executeSync());
        final ChatSession session = new ChatSession(mContext);
        session.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return session.getConnectionState() == ChatSession.ConnectionState.CONNECTED;
            }
        });
        // Disconnected before the chat screen opens, so the screen does not run beside this
        // session.
        session.disconnect();

        Conversation conversation = new ConversationRequest(mContext, "alice~bob").executeSync().getConversation();
        Intent intent = new Intent(mContext, ChatActivity.class).putExtra("conversation", new Gson().toJson(conversation));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        assertFalse(chat.isFinishing());

        // A message without a sender shows with an empty name.
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        ((ChatAdapter) list.getAdapter()).addMessage(new Gson().fromJson("{\"body\":{\"type\":\"text\",\"text\":\"hi\"}}", ChatMessage.class));
        // Fixed size and layout force a layout pass, so row 0 exists as a child of the list before
        // it is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("hi", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
        assertEquals("", ((TextView) list.getChildAt(0).findViewById(R.id.from)).getText().toString());
    }

    @Test
    public void chatSessionFollowsWrongServerAndTellsListeners() throws Exception {
        new SnapchatSyncManager(mContext).syncConversationsResponse(new ConversationsRequest(mContext).executeSync());
        // bob's token, sent first to the gateway's other port (alice's home)
        ChatGateway gateway = mServer.service(ConversationsService.class).getGateway();
        // bob's gateway info, with alice's gateway server put in its place.
        JsonObject info = gateway.gatewayInfo("bob");
        info.add("gateway_server", gateway.gatewayInfo("alice").get("gateway_server"));
        new SnapchatManager(mContext).setMessagingGatewayInfo(new Gson().fromJson(info, GatewayConfig.class));

        // States and received message classes are kept in the order they arrive.
        final List<Object> heard = new ArrayList<Object>();
        final ChatSession session = new ChatSession(mContext);
        session.setConnectionStateListener(new StateListener() {
            public void onStateChanged(ChatSession.ConnectionState state) {
                heard.add(state);
            }
        });
        session.setPacketListener(new MessageListener() {
            public void onMessageReceived(Message message) {
                heard.add(message.getClass());
            }

            public void onMessageSent(Message message) {
            }
        });
        session.connect();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two ConnectResponses: one from the wrong server, one after the session follows
                // to bob's.
                return Collections.frequency(heard, ConnectResponse.class) == 2;
            }
        });
        assertEquals(ChatSession.ConnectionState.CONNECTED, session.getConnectionState());
        // The entry just before the last ConnectResponse is CONNECTED, so the state is reported
        // before that response is delivered.
        assertEquals(ChatSession.ConnectionState.CONNECTED, heard.get(heard.lastIndexOf(ConnectResponse.class) - 1));
        session.disconnect();
    }

    private Snap receivedSnap() throws Exception {
        return new ConversationRequest(mContext, "alice~bob").executeSync()
                .getConversation().getConversationMessages().getSnaps().get(0);
    }

    private static Snap snap(String id) {
        Snap snap = new Snap();
        snap.setId(id);
        snap.setSender("alice");
        snap.setLastInteractionTimestamp(1L);
        return snap;
    }

    /** The row's text once the download of the adapter's only snap has ended. */
    private String download(final ConversationSnapsAdapter adapter, Snap snap) throws Exception {
        adapter.addSnap(snap);
        adapter.downloadSnap(snap);
        // One holder is created and bound again on every poll, because a bound row shows only the
        // state it had at bind time.
        final ConversationSnapsAdapter.SnapViewHolder holder = adapter.createSnapHolder(new FrameLayout(mContext), ConversationSnapsAdapter.TYPE_SNAP);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                adapter.bindSnapHolder(holder, 0);
                // The progress bar is hidden once the download has ended, whether it succeeded or
                // failed.
                return holder.itemView.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE;
            }
        });
        return ((TextView) holder.itemView.findViewById(R.id.extraText)).getText().toString();
    }

    private String tail(int formatId) {
        // Removing "%s" leaves the fixed part of the format, so callers check it with endsWith.
        // For example, "%s ago" becomes " ago".
        return mContext.getString(formatId).replace("%s", "");
    }
}
