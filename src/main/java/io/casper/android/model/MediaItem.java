package io.casper.android.model;

import com.google.gson.Gson;

import io.casper.android.database.base.DatabaseRecord;
import io.casper.android.network.request.media.payload.MediaUpload;
import io.casper.android.network.request.media.payload.SendMediaPayload;

/**
 * A media item that holds its upload and send request payloads as JSON strings, so both can be
 * stored as text and turned back into objects on demand. The state constants track progress from
 * waiting through uploading and sending, with a failed state for each step. Equality and hashing
 * rely on the inherited record id.
 */
public class MediaItem extends DatabaseRecord {
    private String uploadMediaPayload;
    private String sendMediaPayload;
    private long timestamp;
    /**
     * Meant to hold one of the STATE_ constants, although setState accepts any int.
     */
    private int state;

    public static final int STATE_WAITING = 0;
    public static final int STATE_UPLOADING = 1;
    public static final int STATE_UPLOADING_FAILED = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_SENDING_FAILED = 4;

    /**
     * Each item has its own Gson, which encodes the payloads in the constructor and decodes them
     * in the getters.
     */
    private Gson mGson = new Gson();

    public MediaItem() {
    }

    /**
     * The timestamp is left at 0 here and has to be set separately.
     */
    public MediaItem(MediaUpload uploadMedia, SendMediaPayload sendMedia) {
        this.uploadMediaPayload = mGson.toJson(uploadMedia);
        this.sendMediaPayload = mGson.toJson(sendMedia);
        this.state = STATE_WAITING;
    }

    public MediaUpload getUploadMedia() {
        // Parses the stored JSON on every call, so each call returns a new object, and edits to it
        // are lost unless written back through setUploadMediaPayload; a null payload gives null.
        return mGson.fromJson(uploadMediaPayload, MediaUpload.class);
    }

    public SendMediaPayload getSendMedia() {
        return mGson.fromJson(sendMediaPayload, SendMediaPayload.class);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUploadMediaPayload(String uploadMediaPayload) {
        this.uploadMediaPayload = uploadMediaPayload;
    }

    public void setSendMediaPayload(String sendMediaPayload) {
        this.sendMediaPayload = sendMediaPayload;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        // The base record's equals must also agree before the ids are compared.
        if (!super.equals(o)) return false;

        MediaItem mediaItem = (MediaItem) o;

        return getId() == mediaItem.getId();

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit id into an int the same way Long.hashCode does, then mixes it with the
        // base hash; for example, id 5 adds 5 to 31 times the base hash.
        result = 31 * result + (int) (getId() ^ (getId() >>> 32));
        return result;
    }
}
