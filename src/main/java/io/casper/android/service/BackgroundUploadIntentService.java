package io.casper.android.service;

import android.app.IntentService;
import android.content.Intent;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import io.casper.android.CasperApplication;
import io.casper.android.cache.table.BackgroundUploadsTable;
import io.casper.android.log.DebugLog;
import io.casper.android.model.MediaItem;
import io.casper.android.network.request.MediaUploadRequest;
import io.casper.android.network.request.SendMediaRequest;

/**
 * Uploads and sends one queued {@link MediaItem}, named by the extra "id": waiting, uploading
 * (or upload failed), sending (or send failed); a sent item leaves the table. Each change is
 * stored and broadcast, so the snaps page shows it.
 */
public class BackgroundUploadIntentService extends IntentService {

    private static final String TAG = "BackgroundUploadIntentService";

    /**
     * The items being worked on now; a stored item not in here was cut off.
     */
    public static final Set<MediaItem> mBackgroundUploadTasks = Collections.synchronizedSet(new HashSet<MediaItem>());

    private BackgroundUploadsTable mBackgroundUploadsTable;

    public BackgroundUploadIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mBackgroundUploadsTable = BackgroundUploadsTable.getInstance();
        // An intent without "id" asks for -1; an item not found in the table is dropped silently.
        MediaItem item = mBackgroundUploadsTable.findById(intent.getLongExtra("id", -1L));
        if (item == null) {
            return;
        }

        // The set is synchronized because other threads read it while this worker adds to and
        // removes from it.
        mBackgroundUploadTasks.add(item);
        try {
            // Uploading must come first: the send step refers to the uploaded media by its id.
            setState(item, MediaItem.STATE_UPLOADING);
            try {
                new MediaUploadRequest(this, item.getUploadMedia()).executeSync();
            } catch (Exception e) {
                DebugLog.error(TAG, "Upload failed: " + e);
                // The failed state is stored and the item stays in the table, so it can be shown
                // and retried later.
                setState(item, MediaItem.STATE_UPLOADING_FAILED);
                return;
            }

            setState(item, MediaItem.STATE_SENDING);
            try {
                new SendMediaRequest(this, item.getSendMedia()).executeSync();
            } catch (Exception e) {
                DebugLog.error(TAG, "Send failed: " + e);
                setState(item, MediaItem.STATE_SENDING_FAILED);
                return;
            }

            // The row is deleted before the broadcast, so listeners that reload the table no
            // longer see the sent item.
            mBackgroundUploadsTable.delete(item);
            broadcastState();
        } finally {
            // This also runs on the early returns, so a failed item is not left looking like it is
            // still in progress.
            mBackgroundUploadTasks.remove(item);
        }
    }

    /**
     * Every change is stored before it is broadcast, so a listener reading the table sees the new
     * state.
     */
    private void setState(MediaItem item, int state) {
        item.setState(state);
        mBackgroundUploadsTable.update(item);
        broadcastState();
    }

    private void broadcastState() {
        sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_BACKGROUND_UPLOAD_STATE_UPDATED));
    }
}
