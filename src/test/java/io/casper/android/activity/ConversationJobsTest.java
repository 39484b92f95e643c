package io.casper.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.adapter.ConversationSnapsAdapter;
import io.casper.android.api.config.AppConfig;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Snap;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.model.MediaItem;
import io.casper.android.network.request.ConversationRequest;
import io.casper.android.network.request.media.payload.MediaUpload;
import io.casper.android.network.request.media.payload.SendMediaPayload;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.standin.AccountService;
import io.casper.standin.ConversationsService;
import io.casper.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The snaps page's paging, refresh, retry, upload rows and action menu, and the conversation screen; logged in
 * as bob, who got a snap from alice.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice", "bob");
        // alice's snap is delivered before logIn, so bob's first fetch already contains it.
        deliver("alice");
        StandInSession.logIn("bob");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void snapsPageRetriesPagesAndRefreshes() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten more senders make eleven conversations, one more than the first page of 10.
            deliver("user" + i);
        }
        SnapchatManager snapchatManager = new SnapchatManager(mContext);
        AppConfig config = snapchatManager.getAppConfig();
        Gson gson = new Gson();
        // Points the config at port 1, where nothing listens, so the first loads fail. The JSON
        // round trip builds a copy and leaves config intact for restoring below.
        snapchatManager.setAppConfig(gson.fromJson(gson.toJson(config).replace(mServer.getUrl(), "http://127.0.0.1:1"), AppConfig.class));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        final String failed = mContext.getString(R.string.title_error_occurred);
        // Waits until an error dialog titled title_error_occurred is showing.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && failed.equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        snapchatManager.setAppConfig(config);
        // each page that failed offers a retry; the snaps page's one fills the list
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && failed.equals(((MaterialDialog) dialog).getTitleView().getText().toString())) {
                        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
                    }
                }
                // the first page (10); scrolling may already have fetched the next one
                return list.getAdapter() != null && list.getAdapter().getCount() >= 10;
            }
        });

        // scrolled to the end: the next page by the iter token
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // With first visible 0 and 10 of 10 visible, the list counts as scrolled to its end.
        scroll.onScroll(list, 0, 10, 10);
        // Exactly 11: the first page plus the second page's one conversation.
        waitFor(count(list, 11));

        // pulled: the first page again, with the newest conversation on top
        deliver("zoe");
        // SwipeRefreshLayout has no public getter for its listener, so the private mListener field
        // is read to refresh as a pull would. A renamed field breaks this test.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refreshView))).onRefresh();
        // Conversation ids join both usernames in alphabetical order, as in "bob~zoe" and
        // "alice~bob".
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the first page again (scrolling may fetch the next page after it)
                return list.getAdapter().getCount() >= 10
                        && "bob~zoe".equals(((Conversation) list.getAdapter().getItem(0)).getId());
            }
        });
    }

    @Test
    public void uploadRowsRetryAndCancelAndActionMenuOpens() throws Exception {
        SendMediaPayload send = new SendMediaPayload();
        send.setRecipients(Collections.singletonList("alice"));
        BackgroundUploadsTable uploads = BackgroundUploadsTable.getInstance();
        // A queued upload with an empty MediaUpload. It appears as row 0, above alice's
        // conversation, two rows in all.
        uploads.insert(new MediaItem(new MediaUpload(), send));

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitFor(count(list, 2));
        assertEquals(MediaItem.STATE_UPLOADING_FAILED, uploads.getAll().get(0).getState());

        // getView builds a fresh row for position 0, so the click reaches its listener without the
        // row being on screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.retryImage).performClick();
        assertEquals(MediaItem.STATE_WAITING, uploads.getAll().get(0).getState());
        // Retry does two things: it resets the state to waiting and starts the upload service with
        // the row's id.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundUploadIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(uploads.getAll().get(0).getId(), service.getLongExtra("id", -1));

        // the service (not run here) would report its state; the row is stale again
        main.sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_BACKGROUND_UPLOAD_STATE_UPDATED));
        waitFor(count(list, 2));
        // Cancel removes both the row and its table entry, leaving only the conversation.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancelImage).performClick();
        waitFor(count(list, 1));
        assertTrue(uploads.getAll().isEmpty());

        // Drains activities started earlier, so the next call returns the one this click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        main.findViewById(R.id.action_send_blank_snap).performClick();
        Intent blank = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), blank.getComponent().getClassName());
        assertEquals("blank", blank.getStringExtra("type"));

        main.findViewById(R.id.action_send_gallery).performClick();
        assertTrue(((BottomSheetLayout) main.findViewById(R.id.bottomsheet)).isSheetShowing());

        // The camera action shows a dialog. An activity starts only after its positive button.
        main.findViewById(R.id.action_send_camera).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity() != null);
    }

    @Test
    public void conversationScreenKeepsOneFragmentWhenRecreated() throws Exception {
        Conversation conversation = new ConversationRequest(mContext, "alice~bob").executeSync().getConversation();
        // The activity gets the conversation as Gson JSON in the "conversation" extra.
        Intent intent = new Intent(mContext, ConversationActivity.class).putExtra("conversation", new Gson().toJson(conversation));
        // recreate() destroys and rebuilds the activity from saved state. A fragment added again
        // next to the restored one would make two.
        ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void conversationOpensViewerRepliesAndClears() throws Exception {
        Conversation conversation = new ConversationRequest(mContext, "alice~bob").executeSync().getConversation();
        Intent intent = new Intent(mContext, ConversationActivity.class).putExtra("conversation", new Gson().toJson(conversation));
        final ConversationActivity activity = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();

        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        final ConversationSnapsAdapter adapter = (ConversationSnapsAdapter) recycler.getAdapter();
        // A holder built outside the RecyclerView, so it can be bound and clicked directly.
        final ConversationSnapsAdapter.SnapViewHolder holder = adapter.createSnapHolder(new FrameLayout(mContext), ConversationSnapsAdapter.TYPE_SNAP);
        // Assumes "%s" begins the string, so what remains is the text's fixed ending.
        final String tapToView = mContext.getString(R.string.item_media_time_tap_view).replace("%s", "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Binding on every check picks up data loaded since the previous round.
                adapter.bindSnapHolder(holder, 0);
                return ((TextView) holder.itemView.findViewById(R.id.extraText)).getText().toString().endsWith(tapToView);
            }
        });
        // Drains earlier started activities, so the next call returns the viewer.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        holder.itemView.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(0, viewer.getIntExtra("type", -1));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_reply));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the reply dialog stores alice as the reply username.
        assertEquals("alice", new FriendManager(mContext).getReplyUsername());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_clear_conversation));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertTrue(new ConversationRequest(mContext, "alice~bob").executeSync().getConversation()
                .getConversationMessages().getSnaps().isEmpty());
    }

    private void deliver(String sender) throws Exception {
        // A sender is added only once, so delivering twice from one sender reuses the account.
        if (mServer.service(AccountService.class).account(sender) == null) {
            mServer.service(AccountService.class).addAccount(sender, "secret");
        }
        mServer.service(ConversationsService.class).deliverSnap(sender, Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);
        // Keeps each delivery at least 2ms after the previous one, so the newest-on-top order
        // checked above has no ties.
        Thread.sleep(2);
    }

    private static Callable<Boolean> count(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // An exact count, unlike the ">=" checks: an extra page or row keeps the wait
                // going until it times out.
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        };
    }
}
