// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Stand-in for the messaging service's conversation part: snaps that one account sent to others,
 * listed per account as conversations (paged by iter token), their media blobs, clearing a
 * conversation, and the viewed/replayed/screenshot updates that change what the sender sees. It also
 * hands out the chat gateway address (see {@link ChatGateway}). State lives in memory.
 */
public class ConversationsService {

    /** Conversations per page; the last conversation of a page carries the next page's token. */
    static final int PAGE_SIZE = 10;

    /** Adds another service's part (friends, added-me, bests, recents) to a conversations answer. */
    public interface Section {
        void write(String username, JsonObject response);
    }

    private final StandInServer mServer;
    /** Made on a thread of its own at start, since making its certificate takes seconds. */
    private final FutureTask<ChatGateway> mGateway = new FutureTask<ChatGateway>(new Callable<ChatGateway>() {
        public ChatGateway call() throws Exception {
            return new ChatGateway();
        }
    });
    private final List<Section> mSections = new ArrayList<Section>();
    private final List<SnapRecord> mSnaps = new ArrayList<SnapRecord>();
    /** "username|conversation id" -> time before which that user no longer sees the snaps. */
    private final Map<String, Long> mClearedAt = new HashMap<String, Long>();
    private long mNextId = 1;

    public ConversationsService(StandInServer server) {
        mServer = server;
        Thread gatewayStarter = new Thread(mGateway, "standin-gateway-start");
        gatewayStarter.setDaemon(true);
        gatewayStarter.start();
        server.route("/messaging/conversations", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                String me = account(call);
                String token = call.param("iter_token");
                return Reply.json(conversations(me, token == null || token.isEmpty() ? 0 : Integer.parseInt(token)));
            }
        });
        server.route("/messaging/conversation", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                String me = account(call);
                String id = call.param("conversation_id");
                String other = otherOf(me, id);
                if (other == null) {
                    return Reply.status(404, "Not Found");
                }
                JsonObject response = new JsonObject();
                response.add("conversation", conversation(me, other, null));
                return Reply.json(response);
            }
        });
        server.route("/messaging/blob", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                SnapRecord snap = received(account(call), call.param("snap_id"));
                if (snap == null) {
                    return Reply.status(404, "Not Found");
                }
                if (snap.state >= 2) {
                    return Reply.status(410, "Gone");
                }
                return Reply.bytes(snap.zipped ? "application/zip" : "application/octet-stream", snap.media);
            }
        });
        server.route("/messaging/update_snaps", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                synchronized (ConversationsService.this) {
                    SnapRecord snap = received(account(call), call.param("snap_id"));
                    if (snap == null) {
                        return Reply.status(404, "Not Found");
                    }
                    boolean screenshot = Boolean.parseBoolean(call.param("screenshot"));
                    snap.state = Math.max(snap.state, screenshot ? 3 : 2);
                    snap.replayed |= Boolean.parseBoolean(call.param("replayed"));
                    snap.lastInteraction = System.currentTimeMillis();
                    return Reply.json(new JsonObject());
                }
            }
        });
        server.route("/messaging/clear_conversation", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                synchronized (ConversationsService.this) {
                    String me = account(call);
                    String id = call.param("conversation_id");
                    if (otherOf(me, id) == null) {
                        return Reply.status(404, "Not Found");
                    }
                    mClearedAt.put(me + "|" + id, System.currentTimeMillis());
                    return Reply.json(new JsonObject());
                }
            }
        });
    }

    public synchronized void addSection(Section section) {
        mSections.add(section);
    }

    /** Clears every conversation of the user for the user, as clearing each one does. */
    public synchronized void clearAll(String username) {
        long now = System.currentTimeMillis();
        for (SnapRecord snap : mSnaps) {
            if (snap.sender.equals(username) || snap.recipient.equals(username)) {
                mClearedAt.put(username + "|" + conversationId(snap.sender, snap.recipient), now);
            }
        }
    }

    /**
     * Sends a snap from one account to each recipient: it shows in each recipient's conversation
     * with the sender as received, and in the sender's as sent.
     */
    public synchronized void deliverSnap(String sender, List<String> recipients, byte[] media, int mediaType,
                                         int viewSeconds, boolean zipped) {
        long now = System.currentTimeMillis();
        for (String recipient : recipients) {
            SnapRecord snap = new SnapRecord();
            snap.id = now + "n" + (mNextId++);
            snap.sender = sender;
            snap.recipient = recipient;
            snap.media = media;
            snap.mediaType = mediaType;
            snap.viewSeconds = viewSeconds;
            snap.zipped = zipped;
            snap.sent = now;
            snap.lastInteraction = now;
            snap.state = 1;
            mSnaps.add(snap);
        }
    }

    public ChatGateway getGateway() throws Exception {
        return mGateway.get();
    }

    private String account(Call call) throws Exception {
        return mServer.service(AccountService.class).requireAccount(call).username;
    }

    static String conversationId(String a, String b) {
        return a.compareTo(b) < 0 ? a + "~" + b : b + "~" + a;
    }

    /** The other participant of a conversation id that names the user, else null. */
    private static String otherOf(String me, String conversationId) {
        if (conversationId == null) {
            return null;
        }
        String[] names = conversationId.split("~", 2);
        if (names.length < 2) {
            return null;
        }
        return names[0].equals(me) ? names[1] : names[1].equals(me) ? names[0] : null;
    }

    /** A snap received by the user, from the id it sees ("...r"). */
    private synchronized SnapRecord received(String me, String snapId) {
        for (SnapRecord snap : mSnaps) {
            if (snap.recipient.equals(me) && (snap.id + "r").equals(snapId)) {
                return snap;
            }
        }
        return null;
    }

    /** Snaps between the user and another, newest first, without the ones the user cleared. */
    private List<SnapRecord> snapsWith(String me, String other) {
        Long clearedAt = mClearedAt.get(me + "|" + conversationId(me, other));
        List<SnapRecord> snaps = new ArrayList<SnapRecord>();
        for (SnapRecord snap : mSnaps) {
            boolean between = (snap.sender.equals(me) && snap.recipient.equals(other))
                    || (snap.sender.equals(other) && snap.recipient.equals(me));
            if (between && (clearedAt == null || snap.sent > clearedAt)) {
                snaps.add(snap);
            }
        }
        Collections.sort(snaps, new Comparator<SnapRecord>() {
            public int compare(SnapRecord a, SnapRecord b) {
                return Long.compare(b.sent, a.sent);
            }
        });
        return snaps;
    }

    private synchronized JsonObject conversations(String me, int start) throws Exception {
        final Map<String, Long> latest = new HashMap<String, Long>();
        for (SnapRecord snap : mSnaps) {
            String other = snap.sender.equals(me) ? snap.recipient : snap.recipient.equals(me) ? snap.sender : null;
            if (other != null && !latest.containsKey(other)) {
                long last = -1;
                for (SnapRecord shown : snapsWith(me, other)) {
                    last = Math.max(last, shown.lastInteraction);
                }
                latest.put(other, last);
            }
        }
        latest.values().removeAll(Collections.singleton(-1L));
        List<String> others = new ArrayList<String>(latest.keySet());
        Collections.sort(others, new Comparator<String>() {
            public int compare(String a, String b) {
                int newer = Long.compare(latest.get(b), latest.get(a));
                return newer != 0 ? newer : a.compareTo(b);
            }
        });
        JsonArray page = new JsonArray();
        for (int i = start; i < others.size() && i < start + PAGE_SIZE; i++) {
            page.add(conversation(me, others.get(i), i + 1 < others.size() ? String.valueOf(i + 1) : null));
        }
        JsonObject response = new JsonObject();
        response.add("conversations", page);
        response.add("messaging_gateway_info", getGateway().gatewayInfo(me));
        for (Section section : mSections) {
            section.write(me, response);
        }
        return response;
    }

    private synchronized JsonObject conversation(String me, String other, String iterToken) {
        List<SnapRecord> snaps = snapsWith(me, other);
        JsonArray messages = new JsonArray();
        long lastInteraction = 0;
        for (SnapRecord snap : snaps) {
            JsonObject entry = new JsonObject();
            entry.add("snap", snap.toJson(me));
            messages.add(entry);
            lastInteraction = Math.max(lastInteraction, snap.lastInteraction);
        }
        JsonObject conversationMessages = new JsonObject();
        conversationMessages.add("messages", messages);

        JsonArray participants = new JsonArray();
        participants.add(me);
        participants.add(other);

        JsonObject conversation = new JsonObject();
        conversation.addProperty("id", conversationId(me, other));
        conversation.add("participants", participants);
        conversation.add("pending_chats_for", new JsonArray());
        conversation.addProperty("last_interaction_ts", lastInteraction);
        if (!snaps.isEmpty()) {
            conversation.add("last_snap", snaps.get(0).toJson(me));
        }
        conversation.add("conversation_messages", conversationMessages);
        if (iterToken != null) {
            conversation.addProperty("iter_token", iterToken);
        }
        return conversation;
    }

    /** One snap between two accounts; each side sees it under its own id suffix. */
    static class SnapRecord {
        String id;
        String sender;
        String recipient;
        byte[] media;
        int mediaType;
        int viewSeconds;
        boolean zipped;
        boolean replayed;
        long sent;
        long lastInteraction;
        /** 1 delivered, 2 viewed, 3 screenshot. */
        int state;

        JsonObject toJson(String viewer) {
            boolean sentByViewer = sender.equals(viewer);
            JsonObject json = new JsonObject();
            json.addProperty("id", id + (sentByViewer ? "s" : "r"));
            json.addProperty("sn", sender);
            json.addProperty("rp", recipient);
            json.addProperty("st", state);
            json.addProperty("m", mediaType);
            json.addProperty("t", viewSeconds);
            json.addProperty("ts", lastInteraction);
            json.addProperty("sts", sent);
            json.addProperty("replayed", replayed);
            json.addProperty("zipped", zipped);
            json.addProperty("broadcast", 0);
            return json;
        }
    }
}
