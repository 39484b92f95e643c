// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the messaging service's friends part and media sending. Each account adds, deletes,
 * blocks and names others; a friend is a user both added. The friends, the users who added an
 * account, its bests and its recents go into every conversations answer (see
 * {@link ConversationsService.Section}), computed from the actions and the snaps sent. Uploaded
 * media is kept by media id; a send delivers it, to the recipients whose snaps privacy lets the sender
 * ({@link PrivacyService#canSendSnap}), through {@link ConversationsService#deliverSnap} and
 * posts it to the sender's story through {@link StoriesService#addStory}. State lives in memory.
 */
public class FriendsService implements ConversationsService.Section {

    private static final int BESTS = 3;
    private static final int RECENTS = 5;

    private final StandInServer mServer;
    /** "a|b" -> how and when a added b. */
    private final Map<String, Added> mAdded = new HashMap<String, Added>();
    /** "a|b": a blocked b. */
    private final Set<String> mBlocked = new HashSet<String>();
    /** "a|b" -> the name a gave b. */
    private final Map<String, String> mDisplays = new HashMap<String, String>();
    /** "user|media id" -> the uploaded media. */
    private final Map<String, Upload> mUploads = new HashMap<String, Upload>();
    /** {sender, recipient} of each delivered snap, oldest first. */
    private final List<String[]> mSent = new ArrayList<String[]>();
    private int mMaxUploadBytes = 5 * 1024 * 1024;

    public FriendsService(StandInServer server) {
        mServer = server;
        server.service(ConversationsService.class).addSection(this);
        server.route("/messaging/friend", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return friend(account(call), call);
            }
        });
        server.route("/messaging/upload", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return upload(account(call), call);
            }
        });
        server.route("/messaging/send", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return send(account(call), call);
            }
        });
    }

    /** Uploads above this size are answered 413. */
    public synchronized void setMaxUploadBytes(int maxUploadBytes) {
        mMaxUploadBytes = maxUploadBytes;
    }

    /** The friends part of a conversations answer. */
    @Override
    public synchronized void write(String me, JsonObject response) {
        List<String> keys = new ArrayList<String>(mAdded.keySet());
        keys.addAll(mBlocked);
        Set<String> others = new TreeSet<String>();
        for (String key : keys) {
            if (otherOf(me, key) != null) {
                others.add(otherOf(me, key));
            }
        }

        JsonArray friends = new JsonArray();
        JsonArray addedMe = new JsonArray();
        for (String other : others) {
            Added iAdded = mAdded.get(me + "|" + other);
            Added theyAdded = mAdded.get(other + "|" + me);
            boolean blocked = mBlocked.contains(me + "|" + other);
            int type = blocked ? 2 : iAdded != null && theyAdded != null ? 0 : 1;
            if (iAdded != null || blocked) {
                friends.add(friend(me, other, type, "OUTGOING", iAdded));
            }
            if (theyAdded != null) {
                JsonObject friend = friend(me, other, type, "INCOMING", theyAdded);
                friend.addProperty("add_source", theyAdded.source);
                addedMe.add(friend);
            }
        }
        response.add("friends", friends);
        response.add("added_friends", addedMe);
        response.add("bests", bests(me));
        response.add("recents", recents(me));
    }

    private synchronized Reply friend(String me, Call call) {
        String other = call.param("friend");
        String action = call.param("action");
        String key = me + "|" + other;
        if (other == null || other.equals(me) || mServer.service(AccountService.class).account(other) == null) {
            return answer(false, "Sorry! Couldn't find " + other + ".");
        }
        if ("add".equals(action)) {
            Added added = new Added();
            added.source = call.param("added_by");
            added.ts = System.currentTimeMillis();
            mAdded.put(key, added);
            return answer(true, mAdded.containsKey(other + "|" + me)
                    ? other + " is now your friend." : "Friend request sent to " + other + ".");
        } else if ("delete".equals(action)) {
            mAdded.remove(key);
            return answer(true, other + " was removed.");
        } else if ("block".equals(action)) {
            mBlocked.add(key);
            return answer(true, other + " was blocked.");
        } else if ("unblock".equals(action)) {
            mBlocked.remove(key);
            return answer(true, other + " was unblocked.");
        } else if ("display".equals(action)) {
            mDisplays.put(key, call.param("display"));
            return answer(true, "Display name updated.");
        }
        return Reply.status(400, "Bad Request");
    }

    private synchronized Reply upload(String me, Call call) {
        byte[] data = call.file("data");
        if (data == null || call.param("media_id") == null) {
            return Reply.status(400, "Bad Request");
        }
        if (data.length > mMaxUploadBytes) {
            return Reply.status(413, "Request Entity Too Large");
        }
        Upload upload = new Upload();
        upload.data = data;
        upload.type = Integer.parseInt(call.param("type"));
        upload.zipped = Boolean.parseBoolean(call.param("zipped"));
        mUploads.put(me + "|" + call.param("media_id"), upload);
        return Reply.json(new JsonObject());
    }

    /** Delivers outside this service's lock, since a conversations answer takes both locks the other way. */
    private Reply send(String me, Call call) throws Exception {
        Upload upload;
        List<String> delivered = new ArrayList<String>();
        synchronized (this) {
            upload = mUploads.get(me + "|" + call.param("media_id"));
            if (upload == null) {
                return Reply.status(404, "Media Not Found");
            }
            List<String> recipients = new Gson().fromJson(call.param("recipients"), new TypeToken<List<String>>() {}.getType());
            AccountService accounts = mServer.service(AccountService.class);
            PrivacyService privacy = mServer.service(PrivacyService.class);
            for (String recipient : recipients == null ? Collections.<String>emptyList() : recipients) {
                if (accounts.account(recipient) != null && !mBlocked.contains(recipient + "|" + me)
                        && !delivered.contains(recipient) && privacy.canSendSnap(me, recipient, areFriends(recipient, me))) {
                    delivered.add(recipient);
                    accounts.account(recipient).received++;
                    mSent.add(new String[] { me, recipient });
                }
            }
            accounts.account(me).sent += delivered.size();
        }
        String time = call.param("time");
        double seconds = time == null ? 10 : Double.parseDouble(time);
        mServer.service(ConversationsService.class).deliverSnap(me, delivered, upload.data, upload.type, (int) seconds, upload.zipped);
        if (Boolean.parseBoolean(call.param("post_to_story"))) {
            mServer.service(StoriesService.class).addStory(me, upload.data, upload.type, seconds, upload.zipped,
                    call.file("thumbnail"));
        }
        return Reply.json(new JsonObject());
    }

    /** The users the account exchanged the most snaps with, most first. */
    private JsonArray bests(String me) {
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (String[] snap : mSent) {
            String other = snap[0].equals(me) ? snap[1] : snap[1].equals(me) ? snap[0] : null;
            if (other != null) {
                counts.put(other, counts.containsKey(other) ? counts.get(other) + 1 : 1);
            }
        }
        List<String> names = new ArrayList<String>(new TreeSet<String>(counts.keySet()));
        Collections.sort(names, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray bests = new JsonArray();
        for (String name : names.subList(0, Math.min(BESTS, names.size()))) {
            bests.add(name);
        }
        return bests;
    }

    /** The last users the account sent to, oldest first. */
    private JsonArray recents(String me) {
        LinkedHashMap<String, Boolean> order = new LinkedHashMap<String, Boolean>();
        for (String[] snap : mSent) {
            if (snap[0].equals(me)) {
                order.remove(snap[1]);
                order.put(snap[1], true);
            }
        }
        List<String> names = new ArrayList<String>(order.keySet());
        JsonArray recents = new JsonArray();
        for (String name : names.subList(Math.max(0, names.size() - RECENTS), names.size())) {
            recents.add(name);
        }
        return recents;
    }

    private JsonObject friend(String me, String other, int type, String direction, Added added) {
        JsonObject friend = new JsonObject();
        friend.addProperty("user_id", UUID.nameUUIDFromBytes(other.getBytes(StandardCharsets.UTF_8)).toString());
        friend.addProperty("name", other);
        friend.addProperty("display", mDisplays.get(me + "|" + other));
        friend.addProperty("type", type);
        friend.addProperty("direction", direction);
        friend.addProperty("can_see_custom_stories", mServer.service(PrivacyService.class).canViewStory(me, other, true));
        friend.addProperty("ts", added == null ? 0 : added.ts);
        return friend;
    }

    /** The other user of an "a|b" key that names me, else null. */
    private static String otherOf(String me, String key) {
        String[] names = key.split("\\|", 2);
        return names[0].equals(me) ? names[1] : names[1].equals(me) ? names[0] : null;
    }

    private static Reply answer(boolean success, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        return Reply.json(answer);
    }

    private String account(Call call) throws Exception {
        return mServer.service(AccountService.class).requireAccount(call).username;
    }

    /** Whether both added each other and me has not blocked other (type 0 in the friends part). */
    public synchronized boolean areFriends(String me, String other) {
        return mAdded.containsKey(me + "|" + other) && mAdded.containsKey(other + "|" + me)
                && !mBlocked.contains(me + "|" + other);
    }

    private static class Added {
        String source;
        long ts;
    }

    private static class Upload {
        byte[] data;
        int type;
        boolean zipped;
    }
}
