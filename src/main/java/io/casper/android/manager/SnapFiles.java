/*
 * Builds File paths for saved, sent, cached and tag media in folders inherited from
 * InternalCacheManager, and copies downloaded media into the saved folder. Saved and sent names
 * are name_time plus an extension; cache names use a "snap~", "story~" or "share~" prefix with an
 * id or random UUID. After a copy, saveSnap and saveStory pass the new file to scanFile with a
 * MIME type matching its extension.
 */
package io.casper.android.manager;

import android.content.Context;

import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.data.util.Clock;

import java.io.File;
import java.util.UUID;

public class SnapFiles extends InternalCacheManager {

    public SnapFiles(Context context) {
        super(context);
    }

    public File getSavedFile(String displayName, String timestamp, boolean video) {
        // Example: displayName "friend", timestamp "1700", video true gives "friend_1700.mp4" in
        // the saved folder; the same name and timestamp always map to the same file.
        return new File(mSavedSnapsFolder, displayName + "_" + timestamp + (video ? ".mp4" : ".jpg"));
    }

    public File getSnapFile(Snap snap) {
        String timestamp = String.valueOf(snap.getSentTimestamp());
        File file = null;
        // Sent is checked first, so the recipient names the file; a snap neither sent nor received
        // gets null.
        if (snap.isSent()) {
            file = getSavedFile(snap.getRecipient(), timestamp, snap.isVideo());
        } else if (snap.isReceived()) {
            file = getSavedFile(snap.getSender(), timestamp, snap.isVideo());
        }

        return file;
    }

    public File getStoryFile(Story story) {
        return getSavedFile(story.getUsername(), String.valueOf(story.getTimestamp()), story.isVideo());
    }

    public File getSentFile(String displayName, boolean video) {
        // The name takes the current Clock time, so the result changes from call to call as time
        // advances.
        return new File(mSentSnapsFolder, displayName + "_" + Clock.now() + (video ? ".mp4" : ".jpg"));
    }

    public File getSnapCacheFile(Snap snap) {
        // Any snap that is not an image is given ".mp4".
        String file_type = snap.isImage() ? ".jpg" : ".mp4";
        return new File(mExternalCacheFolder, "snap~" + snap.getSnapId() + file_type);
    }

    public File getShareCacheFile(boolean image) {
        String file_type = image ? ".jpg" : ".mp4";
        // A fresh random UUID makes every call return a new file name.
        return new File(mExternalCacheFolder, "share~" + UUID.randomUUID().toString() + file_type);
    }

    public File getStoryCacheFile(Story story) {
        String file_type = story.isImage() ? ".jpg" : ".mp4";
        return new File(mExternalCacheFolder, "story~" + story.getStoryId() + file_type);
    }

    public void saveSnap(Snap snap) {
        File source_file = getMediaFile(snap);
        File destination_file = getSnapFile(snap);
        // only sent and received snaps have a saved name
        if (destination_file == null) {
            return;
        }
        copyFile(source_file, destination_file);

        // the type follows the file's extension
        scanFile(snap.isVideo() ? "video/mp4" : "image/jpeg", destination_file);
    }

    public void saveStory(Story story) {
        File source_file = getMediaFile(story);
        File destination_file = getStoryFile(story);
        // No null check is needed here, because getStoryFile always returns a file.
        copyFile(source_file, destination_file);

        scanFile(story.isImage() ? "image/jpeg" : "video/mp4", destination_file);
    }

    public File getSnapTagFile(String friend_username) {
        return new File(mSnapTagsFolder, friend_username + ".png");
    }

    /**
     * True only if a tag image named after the friend already exists on disk.
     */
    public boolean hasSnapTag(String friend_username) {
        return getSnapTagFile(friend_username).exists();
    }

}
