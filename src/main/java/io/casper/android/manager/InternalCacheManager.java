package io.casper.android.manager;

import android.content.Context;

import io.casper.android.api.model.Snap;
import io.casper.android.api.model.Story;
import io.casper.android.api.model.ChatMessage;
import io.casper.android.api.response.model.FontEntry;

import java.io.File;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Names the files of the app's private cache: downloaded snaps, stories, thumbnails, chat media
 * and font previews, media prepared for sending, and temporary files.
 */
public class InternalCacheManager extends MediaFolders {

    /**
     * Files that trimCache finds older than this are deleted: one day.
     */
    private static final long CACHE_MAX_AGE_MILLIS = 24L * 60L * 60L * 1000L;

    public File mMediaCacheFolder;
    public File mTempFolder;

    /**
     * The folders are made here so that files named by the methods below can be written without a
     * separate mkdirs.
     */
    public InternalCacheManager(Context context) {
        super(context);

        mMediaCacheFolder = new File(mInternalDataFolder, "media");
        mTempFolder = new File(mInternalDataFolder, "temp");

        mMediaCacheFolder.mkdirs();
        mTempFolder.mkdirs();
    }

    /**
     * @return a new, unused file in the temp folder.
     */
    public File getTempFile() {
        // Made again because the folder can be gone since construction; mkdirs does nothing when
        // it exists.
        mTempFolder.mkdirs();
        // The random UUID keeps two temp files from ever sharing a name.
        return new File(mTempFolder, "temp~" + UUID.randomUUID().toString());
    }

    /**
     * @return a new file for the stock camera to write a photo to; it must be public storage.
     */
    public File createCaptureFile() {
        mExternalCacheFolder.mkdirs();
        return new File(mExternalCacheFolder, "capture~" + UUID.randomUUID().toString() + ".jpg");
    }

    /**
     * @return the file that holds the media being prepared for sending under this media id.
     */
    public File getMediaFile(String mediaId) {
        // Each kind has its own prefix, so ids of different kinds never collide in the one media
        // folder.
        return new File(mMediaCacheFolder, "send~" + mediaId);
    }

    public File getMediaFile(Snap snap) {
        return new File(mMediaCacheFolder, "snap~" + snap.getSnapId());
    }

    public File getOverlayFile(Snap snap) {
        // Overlay and thumbnail names extend the media name, so trimCache and clearCache treat
        // them like any other cached file.
        return new File(mMediaCacheFolder, "snap~" + snap.getSnapId() + "~overlay");
    }

    public boolean isSnapCached(Snap snap) {
        return isFilled(getMediaFile(snap));
    }

    public File getMediaFile(Story story) {
        return new File(mMediaCacheFolder, "story~" + story.getStoryId());
    }

    public File getOverlayFile(Story story) {
        return new File(mMediaCacheFolder, "story~" + story.getStoryId() + "~overlay");
    }

    public boolean isStoryCached(Story story) {
        return isFilled(getMediaFile(story));
    }

    public File getThumbnailFile(Story story) {
        return new File(mMediaCacheFolder, "story~" + story.getStoryId() + "~thumbnail");
    }

    public boolean isThumbnailCached(Story story) {
        return isFilled(getThumbnailFile(story));
    }

    public File getCacheFile(ChatMessage message) {
        return new File(mMediaCacheFolder, "chat~" + message.getId());
    }

    public boolean hasCachedFile(ChatMessage message) {
        return isFilled(getCacheFile(message));
    }

    public File getFontCacheFile(FontEntry font) {
        return new File(mMediaCacheFolder, "font~" + font.getName());
    }

    public boolean isFontCached(FontEntry font) {
        return isFilled(getFontCacheFile(font));
    }

    /**
     * Deletes the cached and temporary files that are older than a day.
     */
    public void trimCache() {
        // With a current time of 1,000,000,000,000 this is 999,913,600,000; files last changed
        // before that are deleted.
        long oldest = System.currentTimeMillis() - CACHE_MAX_AGE_MILLIS;
        deleteOlderThan(mMediaCacheFolder, oldest);
        deleteOlderThan(mTempFolder, oldest);
    }

    /**
     * Deletes every cached and temporary file.
     *
     * @param external also empty the public Cache folder (shared and captured media).
     */
    public void clearCache(boolean external) {
        // Every lastModified value is below Long.MAX_VALUE, so every file in the folder goes.
        deleteOlderThan(mMediaCacheFolder, Long.MAX_VALUE);
        deleteOlderThan(mTempFolder, Long.MAX_VALUE);
        if (external) {
            deleteOlderThan(mExternalCacheFolder, Long.MAX_VALUE);
            // The emptying above removed every file of the folder, so createNoMediaFile runs after
            // it.
            createNoMediaFile(mExternalCacheFolder);
        }
    }

    private boolean isFilled(File file) {
        // A zero-length file, such as one created but never written, counts as not cached.
        return file.exists() && file.length() > 0;
    }

    private void deleteOlderThan(File folder, long time) {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read; then nothing is
        // deleted.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.lastModified() < time) {
                // deleteQuietly also removes folders with their contents and ignores files it
                // cannot delete.
                FileUtils.deleteQuietly(file);
            }
        }
    }

}
