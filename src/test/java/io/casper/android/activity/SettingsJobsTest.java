package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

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
import io.casper.android.api.model.Snap;
import io.casper.android.fragments.SettingsFragment;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.standin.AccountService;
import io.casper.standin.ConversationsService;
import io.casper.standin.PrivacyService;
import io.casper.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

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
        mServer = StandInServer.start();
        new RoutingPreferences(mContext).setRouting(RoutingPreferences.PREFERENCE_ROUTING_CASPER_API_SERVER, mServer.getUrl());
        mServer.service(AccountService.class).addAccount("alice", "secret");
        mServer.service(AccountService.class).addAccount("bob", "secret");
        mServer.service(ConversationsService.class).deliverSnap("alice", Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);

        SnapchatLoginActivity login = Robolectric.buildActivity(SnapchatLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.text_username)).setText("bob");
        ((EditText) login.findViewById(R.id.text_password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new AccountStore(mContext).getActiveAccount() != null;
            }
        });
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

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
