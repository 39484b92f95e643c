package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.fragments.SettingsFragment;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.standin.ConversationsService;
import io.casper.standin.PrivacyService;
import io.casper.standin.StandInServer;
import io.casper.standin.StoriesService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings jobs, logged in as bob, who has a conversation with alice.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice", "bob");
        mServer.service(ConversationsService.class).deliverSnap("alice", Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);

        StandInSession.logIn("bob");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void clearConversationsEmptiesTheFeed() throws Exception {
        assertEquals(1, new ConversationsRequest(mContext).executeSync().getConversations().size());
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class).setup().get();
        Preference clear = settings.findPreference("account_clear_conversations");
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mContext.getString(R.string.info_cleared_conversations).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, new ConversationsRequest(mContext).executeSync().getConversations().size());
    }

    @Test
    public void snapsPrivacyFriendsReachesTheServer() throws Exception {
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class).setup().get();
        Preference snaps = settings.findPreference(mContext.getString(R.string.pref_settings_privacy_snaps));
        snaps.getOnPreferenceChangeListener().onPreferenceChange(snaps, "1");

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !mServer.service(PrivacyService.class).canSendSnap("alice", "bob", false);
            }
        });
        assertTrue(mServer.service(PrivacyService.class).canSendSnap("alice", "bob", true));
    }

    @Test
    public void storiesPrivacyCustomBlocksTheChosenFriends() throws Exception {
        post("/messaging/friend", "alice", "friend", "bob", "action", "add");
        post("/messaging/friend", "bob", "friend", "alice", "action", "add");
        mServer.service(StoriesService.class).addStory("bob", "story".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        assertEquals(1, post("/messaging/stories", "alice").getAsJsonArray("friend_stories").size());
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class).setup().get();
        Preference stories = settings.findPreference(mContext.getString(R.string.pref_settings_privacy_stories));
        stories.getOnPreferenceChangeListener().onPreferenceChange(stories, "CUSTOM");

        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FriendChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent chosen = new Intent().putStringArrayListExtra(FriendChooserActivity.KEY_USERNAMES,
                new ArrayList<String>(Arrays.asList("alice")));
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, chosen);

        final PrivacyService privacy = mServer.service(PrivacyService.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !privacy.canViewStory("bob", "alice", true);
            }
        });
        assertTrue(privacy.canViewStory("bob", "carol", true));
        assertEquals(0, post("/messaging/stories", "alice").getAsJsonArray("friend_stories").size());
        assertFalse(post("/messaging/conversations", "bob").getAsJsonArray("friends").get(0).getAsJsonObject()
                .get("can_see_custom_stories").getAsBoolean());
    }

    @Test
    public void newSettingsOpenACategoryScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        Preference account = root.findPreference(SettingsFragment.CATEGORY_SNAPCHAT);
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        settings.getFragmentManager().executePendingTransactions();

        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(SettingsFragment.CATEGORY_TAG);
        assertNotNull(screen.findPreference(mContext.getString(R.string.pref_settings_privacy_stories)));
        settings.onBackPressed();
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
        assertFalse(settings.isFinishing());
    }

    /** Posts the fields to the stand-in as the user, logged in anew. */
    private JsonObject post(String path, String user, String... fields) throws Exception {
        JsonObject login = call("/messaging/login", new FormEncodingBuilder().add("username", user).add("password", "secret"));
        FormEncodingBuilder form = new FormEncodingBuilder().add("username", user).add("auth_token", login.get("auth_token").getAsString());
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(path, form);
    }

    private JsonObject call(String path, FormEncodingBuilder form) throws Exception {
        Request request = new Request.Builder().url(mServer.getUrl() + path).post(form.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }
}
