// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the messaging service's stories part. A story is posted by the send endpoint
 * ({@link #addStory}) and lives for a day; its media and thumbnail are kept AES-encrypted with a key
 * and ivs of its own. An account sees its own stories with the viewers and screenshots that the
 * update-stories calls of others recorded, and the stories of others whose privacy lets it see them
 * ({@link PrivacyService}; friends are users both added, from {@link FriendsService}). Stories can
 * be deleted by their poster. State lives in memory.
 */
public class StoriesService {

    static final long LIFETIME = 24L * 60 * 60 * 1000;

    private final StandInServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    /** Story id -> story, oldest first. */
    private final Map<String, StoryRecord> mStories = new LinkedHashMap<String, StoryRecord>();

    public StoriesService(StandInServer server) {
        mServer = server;
        server.route("/messaging/stories", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return stories(account(call));
            }
        });
        server.route("/messaging/story_blob", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                StoryRecord story = visible(account(call), call.param("story_id"));
                return story == null ? Reply.status(404, "Not Found") : Reply.bytes("application/octet-stream", story.media);
            }
        });
        server.route("/messaging/story_thumbnail", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                StoryRecord story = call.param("auth_token") == null ? story(call.param("story_id"))
                        : visible(account(call), call.param("story_id"));
                return story == null || story.thumbnail == null ? Reply.status(404, "Not Found")
                        : Reply.bytes("application/octet-stream", story.thumbnail);
            }
        });
        server.route("/messaging/story_thumbnail_plain", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                StoryRecord story = story(call.param("story_id"));
                return story == null || story.plainThumbnail == null ? Reply.status(404, "Not Found")
                        : Reply.bytes("image/jpeg", story.plainThumbnail);
            }
        });
        server.route("/messaging/delete_story", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return delete(account(call), call.param("story_id"));
            }
        });
        server.route("/messaging/update_stories", new StandInServer.Route() {
            public Reply handle(Call call) throws Exception {
                return update(account(call), call.param("story_id"), Boolean.parseBoolean(call.param("screenshot")));
            }
        });
    }

    /**
     * Posts a story for the user.
     *
     * @param media     the media as uploaded (a zip of media and overlay when zipped)
     * @param mediaType 0 image, 1 video, 2 video without sound
     * @param time      the seconds it shows
     * @param thumbnail the thumbnail, or null: an image then uses itself, a video has none
     * @return the story's id
     */
    public synchronized String addStory(String username, byte[] media, int mediaType, double time, boolean zipped,
                                        byte[] thumbnail) throws Exception {
        StoryRecord story = new StoryRecord();
        story.id = UUID.randomUUID().toString();
        story.username = username;
        story.timestamp = System.currentTimeMillis();
        story.mediaType = mediaType;
        story.time = time;
        story.zipped = zipped;
        story.key = random(32);
        story.iv = random(16);
        story.thumbnailIv = random(16);
        story.media = encrypt(media, story.key, story.iv);
        story.plainThumbnail = thumbnail != null || mediaType != 0 ? thumbnail : zipped ? unzipMedia(media) : media;
        story.thumbnail = story.plainThumbnail == null ? null : encrypt(story.plainThumbnail, story.key, story.thumbnailIv);
        mStories.put(story.id, story);
        return story.id;
    }

    private synchronized Reply stories(String me) {
        FriendsService friends = mServer.service(FriendsService.class);
        PrivacyService privacy = mServer.service(PrivacyService.class);
        JsonArray mine = new JsonArray();
        Map<String, JsonArray> byFriend = new LinkedHashMap<String, JsonArray>();
        Map<String, StoryRecord[]> thumbnails = new LinkedHashMap<String, StoryRecord[]>();
        for (StoryRecord story : live()) {
            if (story.username.equals(me)) {
                JsonObject details = new JsonObject();
                details.add("story", story.toJson());
                JsonArray notes = new JsonArray();
                int screenshots = 0;
                for (Map.Entry<String, Note> entry : story.notes.entrySet()) {
                    JsonObject note = new JsonObject();
                    note.addProperty("viewer", entry.getKey());
                    note.addProperty("screenshotted", entry.getValue().screenshot);
                    note.addProperty("timestamp", entry.getValue().timestamp);
                    notes.add(note);
                    screenshots += entry.getValue().screenshot ? 1 : 0;
                }
                JsonObject extras = new JsonObject();
                extras.addProperty("view_count", story.notes.size());
                extras.addProperty("screenshot_count", screenshots);
                details.add("story_notes", notes);
                details.add("story_extras", extras);
                mine.add(details);
            } else if (privacy.canViewStory(story.username, me, friends.areFriends(me, story.username))) {
                if (!byFriend.containsKey(story.username)) {
                    byFriend.put(story.username, new JsonArray());
                    thumbnails.put(story.username, new StoryRecord[2]);
                }
                boolean viewed = story.notes.containsKey(me);
                JsonObject userStory = new JsonObject();
                userStory.add("story", story.toJson());
                userStory.addProperty("viewed", viewed);
                userStory.addProperty("flushable_story_id", story.id);
                byFriend.get(story.username).add(userStory);
                StoryRecord[] thumbs = thumbnails.get(story.username);
                if (thumbs[0] == null && !viewed && story.plainThumbnail != null) {
                    thumbs[0] = story;
                }
                if (thumbs[1] == null && story.plainThumbnail != null) {
                    thumbs[1] = story;
                }
            }
        }
        JsonArray friendStories = new JsonArray();
        for (Map.Entry<String, JsonArray> entry : byFriend.entrySet()) {
            JsonObject userStories = new JsonObject();
            userStories.addProperty("username", entry.getKey());
            userStories.add("stories", entry.getValue());
            StoryRecord[] thumbs = thumbnails.get(entry.getKey());
            if (thumbs[1] != null) {
                JsonObject thumbnailSet = new JsonObject();
                thumbnailSet.add("unviewed", thumbnail(thumbs[0] != null ? thumbs[0] : thumbs[1]));
                thumbnailSet.add("viewed", thumbnail(thumbs[1]));
                userStories.add("thumbnails", thumbnailSet);
            }
            friendStories.add(userStories);
        }
        JsonObject answer = new JsonObject();
        answer.add("my_stories", mine);
        answer.add("friend_stories", friendStories);
        return Reply.json(answer);
    }

    private synchronized Reply delete(String me, String id) {
        StoryRecord story = story(id);
        if (story == null || !story.username.equals(me)) {
            return Reply.status(404, "Not Found");
        }
        mStories.remove(id);
        return Reply.json(new JsonObject());
    }

    /** A view by the poster is not counted; a screenshot stays marked once made. */
    private synchronized Reply update(String me, String id, boolean screenshot) {
        StoryRecord story = visible(me, id);
        if (story == null) {
            return Reply.status(404, "Not Found");
        }
        if (!story.username.equals(me)) {
            Note note = story.notes.get(me);
            if (note == null) {
                note = new Note();
                note.timestamp = System.currentTimeMillis();
                story.notes.put(me, note);
            }
            note.screenshot |= screenshot;
        }
        return Reply.json(new JsonObject());
    }

    private JsonElement thumbnail(StoryRecord story) {
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("needs_auth", false);
        thumbnail.addProperty("url", mServer.getUrl() + "/messaging/story_thumbnail_plain?story_id=" + story.id);
        return thumbnail;
    }

    /** The live story of the id, or null. */
    private synchronized StoryRecord story(String id) {
        StoryRecord story = id == null ? null : mStories.get(id);
        return story != null && live().contains(story) ? story : null;
    }

    /** The live story of the id if its poster is me or lets me see it, else null. */
    private StoryRecord visible(String me, String id) {
        StoryRecord story = story(id);
        return story != null && (story.username.equals(me)
                || mServer.service(PrivacyService.class).canViewStory(story.username, me,
                        mServer.service(FriendsService.class).areFriends(me, story.username))) ? story : null;
    }

    /** Stories younger than a day, newest first. */
    private List<StoryRecord> live() {
        List<StoryRecord> live = new ArrayList<StoryRecord>();
        long now = System.currentTimeMillis();
        for (StoryRecord story : mStories.values()) {
            if (now - story.timestamp < LIFETIME) {
                live.add(0, story);
            }
        }
        return live;
    }

    private String account(Call call) throws Exception {
        return mServer.service(AccountService.class).requireAccount(call).username;
    }

    private String random(int length) {
        byte[] bytes = new byte[length];
        mRandom.nextBytes(bytes);
        return Base64.getEncoder().encodeToString(bytes);
    }

    /** AES/CBC/PKCS5Padding with the Base64 key and iv, as the app decrypts. */
    public static byte[] encrypt(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(iv)));
        return cipher.doFinal(data);
    }

    /** The "media" entry of a zipped upload, or null. */
    private static byte[] unzipMedia(byte[] zip) throws Exception {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            if (entry.getName().startsWith("media")) {
                return IOUtils.toByteArray(in);
            }
        }
        return null;
    }

    private static class Note {
        long timestamp;
        boolean screenshot;
    }

    private static class StoryRecord {
        String id;
        String username;
        long timestamp;
        int mediaType;
        double time;
        boolean zipped;
        String key;
        String iv;
        String thumbnailIv;
        byte[] media;
        byte[] thumbnail;
        byte[] plainThumbnail;
        /** Viewer -> when they first viewed and whether they took a screenshot, in view order. */
        final Map<String, Note> notes = new LinkedHashMap<String, Note>();

        JsonObject toJson() {
            JsonObject story = new JsonObject();
            story.addProperty("id", id);
            story.addProperty("username", username);
            story.addProperty("client_id", id);
            story.addProperty("timestamp", timestamp);
            story.addProperty("media_id", id);
            story.addProperty("media_key", key);
            story.addProperty("media_iv", iv);
            story.addProperty("thumbnail_iv", thumbnailIv);
            story.addProperty("media_type", mediaType);
            story.addProperty("time", time);
            story.addProperty("zipped", zipped);
            story.addProperty("time_left", Math.max(0, timestamp + LIFETIME - System.currentTimeMillis()));
            story.addProperty("needs_auth", false);
            story.addProperty("is_shared", false);
            return story;
        }
    }
}
