package io.casper.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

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
import java.util.concurrent.Callable;

import io.casper.android.CasperApplication;
import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.activity.MainActivity;
import io.casper.android.activity.SendActivity;
import io.casper.android.api.model.Friend;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.android.service.BackgroundUploadIntentService;
import io.casper.standin.AccountService;
import io.casper.standin.FriendsService;
import io.casper.standin.StandInServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friends and send jobs, logged in as alice; bob and carol are other accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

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
        post("/messaging/friend", "bob", "action", "add", "friend", "alice");

        FriendsFragment friends = host(new FriendsFragment());
        friends.getView().findViewById(R.id.addButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("carol");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitForFriend("carol", Friend.TYPE_PENDING);
        assertEquals("Friend request sent to carol.", ShadowToast.getTextOfLatestToast());

        // bob's request is on the requests page; its row menu accepts it
        FriendRequestsFragment requests = host(new FriendRequestsFragment());
        final StickyListHeadersListView list = (StickyListHeadersListView) requests.getView().findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        View.OnClickListener rowClick = shadowOf(list.getAdapter().getView(0, null, list.getWrappedList())).getOnClickListener();
        Field popup = rowClick.getClass().getDeclaredField("val$popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(rowClick)).getMenu().performIdentifierAction(R.id.action_accept_request, 0);
        waitForFriend("bob", Friend.TYPE_MUTUAL);
    }

    @Test
    public void sendUploadsThenDeliversToTheChosenFriend() throws Exception {
        befriendBob();
        final SendActivity send = startSend(2);
        send.findViewById(R.id.sendButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return send.isFinishing();
            }
        });

        Intent main = shadowOf(send).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("SNAP_SENT", false));
        assertEquals("alice~bob", post("/messaging/conversations", "bob").getAsJsonArray("conversations")
                .get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void tooLargeMediaShowsTheSizeLimit() throws Exception {
        mServer.service(FriendsService.class).setMaxUploadBytes(1);
        SendActivity send = startSend(0);
        send.findViewById(R.id.sendButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getContentView() != null
                            && mContext.getString(R.string.error_media_size_rejected).equals(
                                    ((MaterialDialog) dialog).getContentView().getText().toString())) {
                        return true;
                    }
                }
                return false;
            }
        });
        assertFalse(send.isFinishing());
    }

    @Test
    public void backgroundUploadQueuesThenSends() throws Exception {
        befriendBob();
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putBoolean(mContext.getString(R.string.pref_settings_experimental_background_uploads), true).commit();
        SendActivity send = startSend(-1);
        send.findViewById(R.id.sendButton).performClick();
        assertEquals(mContext.getString(R.string.info_select_recipients), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());

        StickyListHeadersListView list = (StickyListHeadersListView) send.findViewById(R.id.listview);
        list.getAdapter().getView(2, null, list.getWrappedList()).performClick();
        send.findViewById(R.id.sendButton).performClick();
        assertTrue(send.isFinishing());
        assertEquals(1, BackgroundUploadsTable.getInstance().getAll().size());

        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BackgroundUploadIntentService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(BackgroundUploadIntentService.class, service).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return BackgroundUploadsTable.getInstance().getAll().isEmpty();
            }
        });
        assertEquals(1, mServer.service(AccountService.class).account("bob").received);
        boolean stateBroadcast = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stateBroadcast |= CasperApplication.INTENT_BROADCAST_BACKGROUND_UPLOAD_STATE_UPDATED.equals(broadcast.getAction());
        }
        assertTrue(stateBroadcast);
    }

    /** Both add each other; alice's app syncs. */
    private void befriendBob() throws Exception {
        post("/messaging/friend", "alice", "action", "add", "friend", "bob");
        post("/messaging/friend", "bob", "action", "add", "friend", "alice");
        new SnapchatSyncManager(mContext).syncConversationsResponse(new ConversationsRequest(mContext).executeSync());
    }

    /** The send screen for a photo, with the row at that position (if any) tapped. */
    private SendActivity startSend(int row) throws Exception {
        File media = File.createTempFile("snap", ".jpg");
        FileUtils.writeStringToFile(media, "photo");
        Intent intent = new Intent(mContext, SendActivity.class).putExtra("media_id", "alice~1")
                .putExtra("media_file", media.getPath()).putExtra("media_type", "image").putExtra("media_time", 5);
        SendActivity send = Robolectric.buildActivity(SendActivity.class, intent).setup().get();
        final StickyListHeadersListView list = (StickyListHeadersListView) send.findViewById(R.id.listview);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 + FriendsTable.getInstance().getFriendCount();
            }
        });
        if (row >= 0) {
            list.getAdapter().getView(row, null, list.getWrappedList()).performClick();
        }
        return send;
    }

    private <F extends Fragment> F host(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** Posts the fields to the stand-in as the user, logged in anew. */
    private JsonObject post(String path, String user, String... fields) throws Exception {
        FormEncodingBuilder login = new FormEncodingBuilder().add("username", user).add("password", "secret");
        FormEncodingBuilder form = new FormEncodingBuilder().add("username", user)
                .add("auth_token", call("/messaging/login", login).get("auth_token").getAsString());
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(path, form);
    }

    private JsonObject call(String path, FormEncodingBuilder form) throws Exception {
        Request request = new Request.Builder().url(mServer.getUrl() + path).post(form.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    private void waitForFriend(final String name, final int type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Friend friend = FriendsTable.getInstance().getFriend(name);
                return friend != null && friend.getType() == type;
            }
        });
    }
}
