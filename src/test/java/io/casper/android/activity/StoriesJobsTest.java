package io.casper.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import io.casper.android.R;
import io.casper.android.StandInSession;
import io.casper.android.adapter.StoryAdapter;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.UserStories;
import io.casper.android.fragments.StoriesFragment2;
import io.casper.android.manager.FriendManager;
import io.casper.android.manager.InternalCacheManager;
import io.casper.android.manager.SnapFiles;
import io.casper.android.manager.SnapchatSyncManager;
import io.casper.android.network.request.StoriesRequest;
import io.casper.android.snapchat.api.response.StoriesResponse;
import io.casper.android.story.StoryGroup;
import io.casper.standin.StandInServer;
import io.casper.standin.StoriesService;

import java.util.concurrent.Callable;

import static io.casper.android.StandInSession.post;
import static io.casper.android.StandInSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stories jobs, logged in as bob, a friend of alice; each has posted stories, and alice took a screenshot
 * of bob's first story.
 */
@RunWith(RobolectricTestRunner.class)
public class StoriesJobsTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        // bob is logged in; both add each other below so they are friends.
        mServer = StandInSession.start("alice", "bob");
        StandInSession.logIn("bob");
        post(mServer, "/messaging/friend", "alice", "secret", "friend", "bob", "action", "add");
        post(mServer, "/messaging/friend", "bob", "secret", "friend", "alice", "action", "add");

        StoriesService stories = mServer.service(StoriesService.class);
        stories.addStory("alice", "alice photo".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        // The id of bob's first story is kept so alice can take a screenshot of it. This gives the
        // one view and one screenshot in the stats test.
        String seen = stories.addStory("bob", "bob photo 1".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        stories.addStory("bob", "bob photo 2".getBytes("UTF-8"), Story.TYPE_IMAGE, 5, false, null);
        post(mServer, "/messaging/update_stories", "alice", "secret", "story_id", seen, "screenshot", "true");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void storiesPageGroupsMineThenFriends() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = storiesPage(main);
        // Row 0 groups my stories, which are bob's two; row 1 is alice's.
        assertEquals(2, ((StoryGroup) list.getAdapter().getItem(0)).getMyStories().size());
        list.getAdapter().getView(1, null, list).performClick();
        // Tapping alice's row starts the friend stories screen with her stories as JSON in
        // "container".
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(FriendStoriesActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("alice", new Gson().fromJson(opened.getStringExtra("container"), UserStories.class).getStories().get(0).getStory().getUsername());
    }

    @Test
    public void deleteAllRemovesEveryOwnStory() throws Exception {
        final ListView list = storiesPage(Robolectric.buildActivity(MainActivity.class).setup().get());
        list.getAdapter().getView(0, null, list).findViewById(R.id.menuImage).performClick();
        pick(R.id.action_delete_all_stories);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only alice's row is left once all of bob's stories are gone.
                return list.getAdapter().getCount() == 1;
            }
        });
        assertTrue(new StoriesRequest(mContext).executeSync().getStoryDetails().isEmpty());
    }

    @Test
    public void myStoryDeleteRemovesThatStory() throws Exception {
        StoriesResponse response = new StoriesRequest(mContext).executeSync();
        // Position 1 is deleted, so the story at index 0 of the same response must be the one
        // kept.
        final StoryAdapter adapter = myStoryAction(new StoryGroup(response.getStoryDetails()), 1, R.id.action_delete_story);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return adapter.getItemCount() == 1;
            }
        });

        String kept = response.getStoryDetails().get(0).getStory().getStoryId();
        assertEquals(kept, new StoriesRequest(mContext).executeSync().getStoryDetails().get(0).getStory().getStoryId());
    }

    @Test
    public void statsDialogShowsViewersAndScreenshots() throws Exception {
        StoryGroup group = new StoryGroup(new StoriesRequest(mContext).executeSync().getStoryDetails());
        // The seen story is the one with notes; if index 0 has none, it is at index 1.
        int seen = group.getMyStories().get(0).getStoryNotes().isEmpty() ? 1 : 0;
        myStoryAction(group, seen, R.id.action_stats);
        // The stats dialog is built on the main looper, so the looper is run until idle before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup content = (ViewGroup) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Both counts come from alice's screenshot in setUp.
        assertEquals("Total Views: 1\nTotal Screenshots: 1", ((TextView) content.getChildAt(0)).getText().toString());
        ListView viewers = (ListView) content.getChildAt(1);
        assertEquals(1, viewers.getAdapter().getCount());
        View row = viewers.getAdapter().getView(0, null, viewers);
        assertEquals(FriendManager.resolveDisplayName("alice"), ((TextView) row.findViewById(R.id.usernameText)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.seenImage).getVisibility());
    }

    @Test
    public void friendStoryDownloadsOpensAndIsMarkedViewed() throws Exception {
        StoriesResponse response = new StoriesRequest(mContext).executeSync();
        // Synced first so the friend stories screen finds the story it downloads.
        new SnapchatSyncManager(mContext).syncStoriesResponse(response);
        // The first user stories entry is alice's, and she posted one story.
        Story story = response.getUserStories().get(0).getStories().get(0).getStory();
        Intent intent = new Intent(mContext, FriendStoriesActivity.class)
                .putExtra("container", new Gson().toJson(response.getUserStories().get(0)));
        FriendStoriesActivity activity = Robolectric.buildActivity(FriendStoriesActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        final StoryAdapter adapter = (StoryAdapter) recycler.getAdapter();
        final StoryAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(recycler, StoryAdapter.TYPE_STORY_FRIEND);
        // Bound before the click so the holder is tied to alice's story.
        adapter.onBindViewHolder(holder, 0);

        holder.itemView.performClick();
        final String tapToView = mContext.getString(R.string.item_media_time_tap_view).replace("%s", "");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                adapter.onBindViewHolder(holder, 0);
                return ((TextView) holder.itemView.findViewById(R.id.extraText)).getText().toString().endsWith(tapToView);
            }
        });
        assertEquals("alice photo", FileUtils.readFileToString(new InternalCacheManager(mContext).getMediaFile(story)));

        // The second tap, once the media is cached, opens the swipe screen and does not download
        // again.
        holder.itemView.performClick();
        Intent swipe = shadowOf(activity).getNextStartedActivity();
        SwipeStoriesActivity swipeActivity = Robolectric.buildActivity(SwipeStoriesActivity.class, swipe).setup().get();
        // One page for alice's one story.
        assertEquals(1, ((ViewPager) swipeActivity.findViewById(R.id.viewPager)).getAdapter().getCount());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(new SnapFiles(mContext).getStoryFile(story).exists());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_mark_viewed_all));
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Read as alice, so the note counted is bob's view of her story.
                JsonObject mine = post(mServer, "/messaging/stories", "alice", "secret")
                        .getAsJsonArray("my_stories").get(0).getAsJsonObject();
                return mine.getAsJsonArray("story_notes").size() == 1;
            }
        });
    }

    @Test
    public void friendStoriesRecreateKeepsOneFragment() throws Exception {
        Intent intent = new Intent(mContext, FriendStoriesActivity.class)
                .putExtra("container", new Gson().toJson(new StoriesRequest(mContext).executeSync().getUserStories().get(0)));
        ActivityController<FriendStoriesActivity> controller = Robolectric.buildActivity(FriendStoriesActivity.class, intent).setup();
        controller.recreate();
        // A recreate that restored the old fragment and also added a new one would leave two.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /** The stories page of the main screen, once it shows my stories and alice's. */
    private static ListView storiesPage(MainActivity main) throws Exception {
        ListView found = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StoriesFragment2) {
                // If more than one StoriesFragment2 is present, the last one in the list is used.
                found = (ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        final ListView list = found;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Two rows: my stories and alice's.
                return list.getAdapter().getCount() == 2;
            }
        });
        return list;
    }

    /** Opens my stories as the stories page does and picks the action from the menu of the story at that position. */
    private StoryAdapter myStoryAction(StoryGroup group, int position, int action) {
        // The group is passed as JSON in "container", the same way the stories page opens my
        // stories.
        Intent intent = new Intent(mContext, MyStoriesActivity.class).putExtra("container", new Gson().toJson(group));
        MyStoriesActivity activity = Robolectric.buildActivity(MyStoriesActivity.class, intent).setup().get();
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recyclerView);
        StoryAdapter adapter = (StoryAdapter) recycler.getAdapter();
        StoryAdapter.StoryViewHolder holder = adapter.onCreateViewHolder(recycler, StoryAdapter.TYPE_STORY_ME);
        // Bound at that position so the menu acts on that story.
        adapter.onBindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.menuImage).performClick();
        pick(action);
        return adapter;
    }

    /** Picks the item from the popup menu shown last. */
    private static void pick(int action) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the item, the same path a tap on it would
        // take.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(action));
    }
}
