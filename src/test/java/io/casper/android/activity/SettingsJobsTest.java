package io.casper.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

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

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.fragments.SettingsFragment;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.LearntPreferences;
import io.casper.android.manager.SnapFiles;
import io.casper.android.network.request.ConversationsRequest;
import io.casper.standin.ConversationsService;
import io.casper.standin.PrivacyService;
import io.casper.standin.StandInServer;
import io.casper.standin.StoriesService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.post;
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
        // One snap from alice gives bob a conversation for the clear test to remove.
        mServer.service(ConversationsService.class).deliverSnap("alice", Collections.singletonList("bob"),
                "photo".getBytes("UTF-8"), Snap.TYPE_IMAGE, 5, false);

        StandInSession.logIn("bob");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void drawerSettingsClearTheCacheAndChooseTheSaveFolder() throws Exception {
        new LearntPreferences(mContext).setLearnt(LearntPreferences.FACEBOOK_AND_UPDATES); // the one-time notice seen
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.clickDrawerItem(main, R.string.title_settings);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(OldSettingsActivity.class.getName(), opened.getComponent().getClassName());
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class, opened).setup().get();

        File cached = new InternalCacheManager(mContext).getTempFile();
        FileUtils.writeStringToFile(cached, "cached");
        File saved = new SnapFiles(mContext).getSavedFile("alice", "1452000000001", false);
        FileUtils.writeStringToFile(saved, "saved");
        click(settings, mContext.getString(R.string.pref_settings_media_clear_cache));
        assertFalse(cached.exists());
        // Clearing the cache deletes temp files but must keep saved snaps.
        assertTrue(saved.exists());

        // the folder chooser walks into a sub-folder and back up with "..", and hands on the folder shown
        File chosen = new File(Environment.getExternalStorageDirectory(), "mine");
        new File(chosen, "inner").mkdirs();
        click(settings, mContext.getString(R.string.pref_settings_media_folder));
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Steps into "mine", then "inner", then back up one level with the parent entry, ending at
        // "mine".
        for (String folder : new String[] { "mine", "inner", mContext.getString(R.string.folder_parent) }) {
            ListView list = chooser.getListView();
            int position = 0;
            // Finds each row by its label rather than a fixed position.
            while (!folder.equals(list.getAdapter().getItem(position).toString())) {
                position++;
            }
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        }
        // The title shows the folder currently shown, which is the one handed on.
        assertEquals(chosen.getAbsolutePath(), chooser.getTitleView().getText().toString());
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent(mContext, EditorActivity.class)
                .putExtra("type", EditorActivity.KEY_TYPE_BLANK)).setup().get();
        // A blank editor save must land in "Sent Snaps" under the chosen folder.
        editor.findViewById(R.id.saveButton).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mContext.getString(R.string.info_saved).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(1, new File(chosen, "Sent Snaps").list().length);
    }

    @Test
    public void clearConversationsEmptiesTheFeed() throws Exception {
        assertEquals(1, new ConversationsRequest(mContext).executeSync().getConversations().size());
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class).setup().get();
        // This preference is looked up by a literal key, not a string resource.
        click(settings, "account_clear_conversations");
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
        // Calls the change listener directly, as picking a list entry would.
        snaps.getOnPreferenceChangeListener().onPreferenceChange(snaps, "1");

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The privacy change reaches the server asynchronously, so poll for it.
                return !mServer.service(PrivacyService.class).canSendSnap("alice", "bob", false);
            }
        });
    }

    @Test
    public void storiesPrivacyCustomBlocksTheChosenFriends() throws Exception {
        // Alice and bob add each other so alice can see bob's story.
        post(mServer, "/messaging/friend", "alice", "secret", "friend", "bob", "action", "add");
        post(mServer, "/messaging/friend", "bob", "secret", "friend", "alice", "action", "add");
        mServer.service(StoriesService.class).addStory("bob", "story".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        // Before the change, alice sees bob's one story.
        assertEquals(1, post(mServer, "/messaging/stories", "alice", "secret").getAsJsonArray("friend_stories").size());
        OldSettingsActivity settings = Robolectric.buildActivity(OldSettingsActivity.class).setup().get();
        Preference stories = settings.findPreference(mContext.getString(R.string.pref_settings_privacy_stories));
        // Choosing CUSTOM opens the friend chooser for a result.
        stories.getOnPreferenceChangeListener().onPreferenceChange(stories, "CUSTOM");

        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(FriendChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent chosen = new Intent().putStringArrayListExtra(FriendChooserActivity.KEY_USERNAMES,
                new ArrayList<String>(Arrays.asList("alice")));
        // Feeds back a chooser result as if alice alone had been picked.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, chosen);

        final PrivacyService privacy = mServer.service(PrivacyService.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !privacy.canViewStory("bob", "alice", true);
            }
        });
        assertEquals(0, post(mServer, "/messaging/stories", "alice", "secret").getAsJsonArray("friend_stories").size());
        // Alice is bob's only friend, so she is entry 0, and the feed must report that she cannot
        // see custom stories.
        assertFalse(post(mServer, "/messaging/conversations", "bob", "secret").getAsJsonArray("friends").get(0)
                .getAsJsonObject().get("can_see_custom_stories").getAsBoolean());
    }

    @Test
    public void newSettingsOpenACategoryScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment root = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        Preference account = root.findPreference(SettingsFragment.CATEGORY_SNAPCHAT);
        account.getOnPreferenceClickListener().onPreferenceClick(account);
        // Runs the pending transaction so the category screen can be found by its tag.
        settings.getFragmentManager().executePendingTransactions();

        PreferenceFragment screen = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag(SettingsFragment.CATEGORY_TAG);
        assertNotNull(screen.findPreference(mContext.getString(R.string.pref_settings_privacy_stories)));
        // Back must pop the category screen without finishing the activity.
        settings.onBackPressed();
        assertEquals(0, settings.getFragmentManager().getBackStackEntryCount());
        assertFalse(settings.isFinishing());
    }

    private static void click(OldSettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // Invokes the click listener directly, as a tap on the preference would.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }
}
