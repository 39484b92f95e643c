// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the messaging service's privacy part, kept per account in memory: who can send the
 * account snaps ("0" everyone, "1" friends only), who can view its stories ("EVERYONE",
 * "FRIENDS", or "CUSTOM": friends except the blocked ones), and clearing the account's whole feed.
 * Other services ask {@link #canSendSnap} and {@link #canViewStory}.
 */
public class PrivacyService {

    private static final List<String> SNAPS = Arrays.asList("0", "1");
    private static final List<String> STORIES = Arrays.asList("EVERYONE", "FRIENDS", "CUSTOM");

    private final StandInServer mServer;
    private final Map<String, String> mSnapsPrivacy = new HashMap<String, String>();
    private final Map<String, String> mStoriesPrivacy = new HashMap<String, String>();
    private final Map<String, Set<String>> mStoryBlocked = new HashMap<String, Set<String>>();

    public PrivacyService(StandInServer server) {
        mServer = server;
        server.route("/messaging/privacy", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                String me = account(call);
                String privacy = call.param("privacy");
                if (!SNAPS.contains(privacy)) {
                    return Reply.status(400, "Bad Request");
                }
                synchronized (PrivacyService.this) {
                    mSnapsPrivacy.put(me, privacy);
                }
                return Reply.json(new JsonObject());
            }
        });
        server.route("/messaging/story_privacy", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                String me = account(call);
                String privacy = call.param("privacy");
                if (!STORIES.contains(privacy)) {
                    return Reply.status(400, "Bad Request");
                }
                List<String> blocked = null;
                if ("CUSTOM".equals(privacy) && call.param("blocked") != null) {
                    blocked = new Gson().fromJson(call.param("blocked"), new TypeToken<List<String>>() {}.getType());
                }
                synchronized (PrivacyService.this) {
                    mStoriesPrivacy.put(me, privacy);
                    mStoryBlocked.put(me, new HashSet<String>(blocked != null ? blocked : new ArrayList<String>()));
                }
                return Reply.json(new JsonObject());
            }
        });
        server.route("/messaging/clear_feed", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                mServer.service(ConversationsService.class).clearAll(account(call));
                return Reply.json(new JsonObject());
            }
        });
    }

    /** Whether the recipient's snaps privacy lets the sender send to it. */
    public synchronized boolean canSendSnap(String sender, String recipient, boolean friends) {
        return friends || !"1".equals(mSnapsPrivacy.get(recipient));
    }

    /** Whether the poster's stories privacy lets the viewer see its stories. */
    public synchronized boolean canViewStory(String poster, String viewer, boolean friends) {
        String privacy = mStoriesPrivacy.get(poster);
        if ("FRIENDS".equals(privacy)) {
            return friends;
        }
        if ("CUSTOM".equals(privacy)) {
            return friends && !mStoryBlocked.get(poster).contains(viewer);
        }
        return true;
    }

    private String account(Call call) throws Exception {
        return mServer.service(AccountService.class).requireAccount(call).username;
    }
}
