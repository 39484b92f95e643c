package io.casper.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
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
import org.robolectric.shadows.ShadowPopupMenu;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.adapter.StoryAdapter;
import io.casper.android.api.model.Story;
import io.casper.android.fragments.StoriesFragment2;
import io.casper.android.manager.AccountStore;
import io.casper.android.manager.FriendManager;
import io.casper.android.network.request.StoriesRequest;
import io.casper.android.story.StoryGroup;
import io.casper.standin.StandInServer;
import io.casper.standin.StoriesService;

import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My stories' stats dialog and delete all, logged in as bob, a friend of alice; alice took a screenshot of
 * bob's first story.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreStoriesJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInSession.start("alice", "bob");
        StandInSession.logIn("bob");
        String aliceToken = new Gson().fromJson(post("/messaging/login", "username", "alice", "password", "secret"),
                com.google.gson.JsonObject.class).get("auth_token").getAsString();
        String bobToken = new AccountStore(mContext).getActiveAccount().getAuthToken();
        post("/messaging/friend", "username", "alice", "auth_token", aliceToken, "friend", "bob", "action", "add");
        post("/messaging/friend", "username", "bob", "auth_token", bobToken, "friend", "alice", "action", "add");

        StoriesService stories = mServer.service(StoriesService.class);
        stories.addStory("alice", "alice photo".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        String seen = stories.addStory("bob", "bob photo 1".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        stories.addStory("bob", "bob photo 2".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        post("/messaging/update_stories", "username", "alice", "auth_token", aliceToken, "story_id", seen, "screenshot", "true");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void statsDialogShowsViewersAndScreenshots() throws Exception {
        StoryGroup group = new StoryGroup(new StoriesRequest(mContext).executeSync().getStoryDetails());
        Intent intent = new Intent(mContext, MyStoriesActivity.class).putExtra("container", new Gson().toJson(group));
        MyStoriesActivity activity = Robolectric.buildActivity(MyStoriesActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StoryAdapter adapter = (StoryAdapter) recycler.getAdapter();
        int seen = group.getMyStories().get(0).getStoryNotes().isEmpty() ? 1 : 0;
        StoryAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(recycler, StoryAdapter.TYPE_STORY_ME);
        adapter.onBindViewHolder(holder, seen);

        holder.itemView.findViewById(R.id.menuImage).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_stats));
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = (ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Total Views: 1\nTotal Screenshots: 1", ((TextView) content.getChildAt(0)).getText().toString());
        ListView viewers = (ListView) content.getChildAt(1);
        assertEquals(1, viewers.getAdapter().getCount());
        View row = viewers.getAdapter().getView(0, null, viewers);
        assertEquals(FriendManager.resolveDisplayName("alice"), ((TextView) row.findViewById(R.id.usernameText)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.seenImage).getVisibility());
    }

    @Test
    public void deleteAllRemovesEveryOwnStory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoriesFragment2) {
                found = (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        final ListView list = found;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });

        list.getAdapter().getView(0, null, list).findViewById(R.id.menuImage).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_all_stories));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(new StoriesRequest(mContext).executeSync().getStoryDetails().isEmpty());
    }

    private String post(String path, String... params) throws Exception {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(mServer.getUrl() + path).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }
}
