package io.casper.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.activity.MainActivity;
import io.casper.android.activity.SendActivity;
import io.casper.android.adapter.model.AllFriendsItem;
import io.casper.android.adapter.model.MyStoryItem;
import io.casper.android.adapter2.ConversationListAdapter;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.database.AccountTable;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.model.Account;
import io.casper.android.model.MediaItem;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.android.network.request.MediaUploadRequest;
import io.casper.android.network.request.SendMediaRequest;
import io.casper.android.network.request.StoriesRequest;
import io.casper.android.network.request.media.payload.MediaUpload;
import io.casper.android.network.request.media.payload.SendMediaPayload;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.standin.AccountService;
import io.casper.standin.Call;
import io.casper.standin.FriendsService;
import io.casper.standin.Reply;
import io.casper.standin.StandInServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static io.casper.android.StandInSession.post;
import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friends and send jobs, logged in as alice; bob and carol are other accounts: the friends and requests
 * pages, the friend row actions, and the send screen's list, story, errors and background uploads.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    /**
     * Every test gets its own server with three accounts and is logged in as alice. tearDown stops
     * it, so no server outlives its test.
     */
    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice", "bob", "carol");
        StandInSession.logIn("alice");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void friendsPageAddsAndAcceptsRequests() throws Exception {
        // Arguments are the path, the acting user and password, then key/value pairs. bob asks
        // alice before the page opens, so the requests page already has his row.
        post(mServer, "/messaging/friend", "bob", "secret", "action", "add", "friend", "alice");

        FriendsFragment friends = host(new FriendsFragment());
        friends.getView().findViewById(R.id.addButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("carol");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Adding carol leaves her pending, because she has not added alice back.
        waitForType("carol", Friend.TYPE_PENDING);
        assertEquals("Friend request sent to carol.", ShadowToast.getTextOfLatestToast());

        // bob's request is on the requests page; its row menu accepts it
        FriendRequestsFragment requests = host(new FriendRequestsFragment());
        act((StickyListHeadersListView) requests.getView().findViewById(R.id.listview), "bob", R.id.action_accept_request);
        waitForType("bob", Friend.TYPE_MUTUAL);
    }

    @Test
    public void rowActionsChangeTheFriendThenRefresh() throws Exception {
        // bob becomes mutual. carol is only added by alice, so she stays a pending row that
        // action_delete_request can remove.
        befriend("bob");
        post(mServer, "/messaging/friend", "alice", "secret", "action", "add", "friend", "carol");
        // The sync stores the server's state in the local friends table before the list is built
        // from it.
        sync();
        final StickyListHeadersListView list = (StickyListHeadersListView) host(new FriendsFragment()).getView()
                .findViewById(R.id.listview);

        act(list, "bob", R.id.action_edit_display);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("Bobby");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The rename lands only after the server answers and the list refreshes. The row is looked
        // up again on each poll because a refresh can reorder rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, "bob") >= 0 && "Bobby".equals(((Friend) list.getAdapter().getItem(row(list, "bob"))).getDisplay());
            }
        });

        // Send snap asks for confirmation, and confirming stores bob as the reply username.
        act(list, "bob", R.id.action_send_snap);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("bob", new FriendManager(mContext).getReplyUsername());

        act(list, "bob", R.id.action_block_user);
        // The stored type is 2 after blocking and 0 after unblocking. -1 means the friend is no
        // longer stored.
        waitForType("bob", 2);
        act(list, "bob", R.id.action_unblock_user);
        waitForType("bob", 0);
        act(list, "bob", R.id.action_unfriend);
        waitForType("bob", -1);
        act(list, "carol", R.id.action_delete_request);
        waitForType("carol", -1);
    }

    @Test
    public void sendScreenListsRecipientsAndPostsToMyStory() throws Exception {
        befriend("bob");
        befriend("carol");
        // One upload, then one send to bob, made through the requests before the screen opens.
        // This is what puts bob in the bests and recents groups. The screen itself uses a
        // different media id, "alice~1".
        MediaUpload upload = new MediaUpload();
        upload.setFile(media());
        upload.setMediaId("alice~0");
        new MediaUploadRequest(mContext, upload).executeSync();
        SendMediaPayload payload = new SendMediaPayload();
        payload.setMediaId("alice~0");
        payload.setTime("5");
        payload.setRecipients(Collections.singletonList("bob"));
        payload.setRecipientIds(Collections.singletonList(""));
        new SendMediaRequest(mContext, payload).executeSync();
        sync();
        // The reply username puts carol in the REPLY group at the top and ticks her ahead of time.
        new FriendManager(mContext).setReplyUsername("carol");

        // 7 rows: My Story, All Friends, then five friend rows. One friend can appear in several
        // groups.
        final SendActivity send = startSend(7);
        StickyListHeadersListView list = list(send);
        assertTrue(list.getAdapter().getItem(0) instanceof MyStoryItem);
        assertTrue(list.getAdapter().getItem(1) instanceof AllFriendsItem);
        // The groups come in this order: reply, bests, recents, default. The default group lists
        // everyone once.
        String[] names = { "carol", "bob", "bob", "bob", "carol" };
        Friend.FriendGroupingType[] groups = { Friend.FriendGroupingType.REPLY, Friend.FriendGroupingType.BESTS,
                Friend.FriendGroupingType.RECENTS, Friend.FriendGroupingType.DEFAULT, Friend.FriendGroupingType.DEFAULT };
        for (int i = 0; i < names.length; i++) {
            Friend friend = (Friend) list.getAdapter().getItem(i + 2);
            assertEquals(names[i], friend.getName());
            assertEquals(groups[i], friend.getFriendsListGroupingType());
        }

        ((SearchView) send.findViewById(R.id.searchview)).setQuery("BO", false);
        // "BO" matches bob's three rows ignoring case, and the two non-friend rows drop out.
        waitForCount(list, 3);
        ((SearchView) send.findViewById(R.id.searchview)).setQuery("", false);
        // An empty query shows all 7 rows again.
        waitForCount(list, 7);
        // Ticking My Story joins carol, who was already ticked as the reply. Once any recipient is
        // chosen the bottom bar shows.
        tap(send, 0);
        assertEquals(mContext.getString(R.string.title_my_story) + ", carol",
                ((TextView) send.findViewById(R.id.recipientsText)).getText().toString());
        assertEquals(View.VISIBLE, send.findViewById(R.id.bottomBar).getVisibility());

        send.findViewById(R.id.sendButton).performClick();
        // Sending finishes asynchronously. The screen then finishes and opens the main screen with
        // SNAP_SENT.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });
        Intent main = shadowOf(send).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("SNAP_SENT", false));
        // One story was posted and carol received one snap. The reply username is cleared after
        // sending.
        assertEquals(1, new StoriesRequest(mContext).executeSync().getStoryDetails().size());
        assertEquals(1, mServer.service(AccountService.class).account("carol").received);
        assertEquals("", new FriendManager(mContext).getReplyUsername());
    }

    @Test
    public void sendErrorsShowTheSizeLimitLoggedOutOrTheServersMessage() throws Exception {
        // A 1-byte limit rejects any upload, since the photo is 5 bytes. The size limit shows its
        // own dialog before the close dialog, so the close dialog's content is empty. The message
        // sits in the second-to-last dialog shown.
        mServer.service(FriendsService.class).setMaxUploadBytes(1);
        assertEquals("", sendToStoryFails()); // over the size limit's own dialog
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(mContext.getString(R.string.error_media_size_rejected),
                ((MaterialDialog) shown.get(shown.size() - 2)).getContentView().getText().toString());
        // 1 << 20 is 1048576 bytes, room for the 5-byte photo.
        mServer.service(FriendsService.class).setMaxUploadBytes(1 << 20);

        Account account = new AccountStore(mContext).getActiveAccount();
        // A stale token makes the server refuse the send. The logged-out case also ends in a close
        // dialog with empty content.
        account.setAuthToken("stale");
        AccountTable.getInstance().update(account);
        assertEquals("", sendToStoryFails());

        // The overridden route answers 503, and the dialog shows its HTTP reason phrase.
        mServer.route("/messaging/upload", new StandInServer.Route() {
            public Reply handle(Call call) {
                return Reply.status(503, "busy");
            }
        });
        assertEquals("Service Unavailable", sendToStoryFails());
    }

    @Test
    public void backgroundUploadsQueueAndFailedOnesAreRetriedOrCancelled() throws Exception {
        befriend("bob");
        sync();
        // commit() writes at once, so the send screen sees the setting when it starts.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(mContext.getString(R.string.pref_settings_experimental_background_uploads), true).commit();
        // The 1-byte limit fails every background upload, and each failed item is counted by state
        // 2.
        mServer.service(FriendsService.class).setMaxUploadBytes(1);
        for (int i = 0; i < 2; i++) {
            // 3 rows: My Story, All Friends and bob. Row 2 is bob.
            SendActivity send = startSend(3);
            send.findViewById(R.id.sendButton).performClick();
            // Sending with nothing ticked only shows a toast, and the screen stays open.
            assertEquals(mContext.getString(R.string.info_select_recipients), ShadowToast.getTextOfLatestToast());
            tap(send, 2);
            send.findViewById(R.id.sendButton).performClick();
            // With background uploads the screen finishes at once, and the upload runs in the
            // service.
            assertTrue(send.isFinishing());
            // After pass i, i + 1 items have failed, so the loop leaves two failed items.
            final int failed = i + 1;
            runUploadService(new Callable<Boolean>() {
                public Boolean call() {
                    int count = 0;
                    for (MediaItem item : BackgroundUploadsTable.getInstance().getAll()) {
                        count += item.getState() == 2 ? 1 : 0;
                    }
                    return count == failed;
                }
            });
        }
        ConversationListAdapter adapter = new ConversationListAdapter(mContext);
        for (MediaItem item : BackgroundUploadsTable.getInstance().getAll()) {
            adapter.add(item);
        }
        mServer.service(FriendsService.class).setMaxUploadBytes(1 << 20);

        // Cancel removes its item from the table. The adapter still holds both items, so position
        // 1 is the other one.
        adapter.getView(0, null, null).findViewById(R.id.cancelImage).performClick();
        assertEquals(1, BackgroundUploadsTable.getInstance().getAll().size());
        adapter.getView(1, null, null).findViewById(R.id.retryImage).performClick();
        // Retry resets the item to state 0. The raised limit then lets it go through, which
        // empties the table.
        assertEquals(0, BackgroundUploadsTable.getInstance().getAll().get(0).getState());
        runUploadService(new Callable<Boolean>() {
            public Boolean call() {
                return BackgroundUploadsTable.getInstance().getAll().isEmpty();
            }
        });
        assertEquals(1, mServer.service(AccountService.class).account("bob").received);
        boolean stateBroadcast = false;
        // At least one broadcast must announce a change of upload state.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stateBroadcast |= CasperApplication.INTENT_BROADCAST_BACKGROUND_UPLOAD_STATE_UPDATED.equals(broadcast.getAction());
        }
        assertTrue(stateBroadcast);
    }

    /** Opens the send screen with My Story ticked, taps send, and answers the error dialog's content. */
    private String sendToStoryFails() throws Exception {
        // Only My Story and All Friends, because these tests add no friends.
        SendActivity send = startSend(2);
        tap(send, 0);
        send.findViewById(R.id.sendButton).performClick();
        // Waits for the error dialog whose positive button reads close. That dialog only counts if
        // the screen is still open.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
                return dialog.isShowing() && mContext.getString(R.string.button_close).equals(
                        dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
            }
        });
        assertFalse(send.isFinishing());
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    /**
     * Robolectric only records started services and does not run them. This skips queued intents
     * for other services, then builds and runs the upload service by hand.
     */
    private void runUploadService(Callable<Boolean> done) throws Exception {
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BackgroundUploadIntentService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BackgroundUploadIntentService.class, service).create().startCommand(0, 1);
        waitFor(done);
    }

    /** The send screen for a photo, once its list has that many rows. */
    private SendActivity startSend(int rows) throws Exception {
        // The media id "alice~1" is kept apart from the "alice~0" used by direct requests.
        Intent intent = new Intent(mContext, SendActivity.class).putExtra("media_id", "alice~1")
                .putExtra("media_file", media().getPath()).putExtra("media_type", "image").putExtra("media_time", 5);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        waitForCount(list(send), rows);
        return send;
    }

    private static StickyListHeadersListView list(SendActivity send) {
        return (StickyListHeadersListView) send.findViewById(R.id.listview);
    }

    /** Taps the send screen's row at that position. */
    private static void tap(SendActivity send, int row) {
        // The sticky list's inner list is passed as the parent, the same as the list passes it.
        list(send).getAdapter().getView(row, null, list(send).getWrappedList()).performClick();
    }

    private static File media() throws Exception {
        // The file holds "photo", 5 bytes, which the size-limit tests rely on.
        File media = File.createTempFile("snap", ".jpg");
        FileUtils.writeStringToFile(media, "photo");
        return media;
    }

    private <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction before returning, so the fragment's view exists when it
        // is handed back.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Opens the popup of the friend's first row and picks the action. */
    private static void act(final StickyListHeadersListView list, final String name, int action) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return row(list, name) >= 0;
            }
        });
        // Reads the PopupMenu captured by the row's click listener through the field val$popup.
        // This works only while that listener is an anonymous class capturing a variable named
        // popup.
        View.OnClickListener click = shadowOf(list.getAdapter().getView(row(list, name), null, list.getWrappedList()))
                .getOnClickListener();
        Field popup = click.getClass().getDeclaredField("val$popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(click)).getMenu().performIdentifierAction(action, 0);
    }

    private static int row(StickyListHeadersListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to Friend, so this only suits lists that hold nothing but Friend
            // rows.
            if (name.equals(((Friend) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static void waitForCount(final StickyListHeadersListView list, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == count;
            }
        });
    }

    /** Waits for the stored friend's type; -1: no longer stored. */
    private static void waitForType(final String name, final int type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Friend friend = FriendsTable.getInstance().getFriend(name);
                // A friend that is gone counts as -1.
                return friend == null ? type == -1 : friend.getType() == type;
            }
        });
    }

    /** Both add each other. */
    private void befriend(String name) throws Exception {
        post(mServer, "/messaging/friend", "alice", "secret", "action", "add", "friend", name);
        post(mServer, "/messaging/friend", name, "secret", "action", "add", "friend", "alice");
    }

    private void sync() throws Exception {
        // Fetches the conversations from the server and stores them locally, which fills the
        // friends table.
        new SnapchatSyncManager(mContext).syncConversationsResponse(new ConversationsRequest(mContext).executeSync());
    }
}
