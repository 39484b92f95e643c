package io.casper.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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
                account(call);
                clearFeed(call.param("username"), call.param("auth_token"));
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

    /**
     * Clears each of the account's conversations through the conversations endpoints, in the
     * account's own session (the conversations service keeps that state to itself).
     */
    private void clearFeed(String username, String authToken) throws IOException {
        String session = "username=" + encode(username) + "&auth_token=" + encode(authToken);
        List<String> ids = new ArrayList<String>();
        String token = "";
        while (token != null) {
            JsonObject page = post("/messaging/conversations", session + "&iter_token=" + encode(token));
            token = null;
            for (JsonElement element : page.getAsJsonArray("conversations")) {
                JsonObject conversation = element.getAsJsonObject();
                ids.add(conversation.get("id").getAsString());
                if (conversation.has("iter_token") && !conversation.get("iter_token").isJsonNull()) {
                    token = conversation.get("iter_token").getAsString();
                }
            }
        }
        for (String id : ids) {
            post("/messaging/clear_conversation", session + "&conversation_id=" + encode(id));
        }
    }

    private JsonObject post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.getUrl() + path).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != 200) {
                throw new IOException(path + " answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JsonParser().parse(body.toString("UTF-8")).getAsJsonObject();
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
