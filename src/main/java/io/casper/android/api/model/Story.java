/*
 * Represents one story item from JSON, with its media id, key, iv and URLs, and can be stored as a
 * database record. The media type is an int read through the TYPE_ constants. downloadState has no
 * JSON key and changes through its setter. Equality and the hash depend only on the story id, so
 * two Story objects with the same id match whatever their other fields hold.
 */
package io.casper.android.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import io.casper.android.database.base.DatabaseRecord;

public class Story extends DatabaseRecord {

    /**
     * Values of mediaType. An absent media_type leaves 0, so isImage returns true by default.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_VIDEO_NOAUDIO = 2;

    @SerializedName("id")
    private String id;

    @SerializedName("username")
    private String username;

    @SerializedName("client_id")
    private String clientId;

    /**
     * The boxed Long fields stay null when their key is missing, while the primitive fields fall
     * back to 0 or false.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    @SerializedName("media_id")
    private String mediaId;

    @SerializedName("media_key")
    private String mediaKey;

    @SerializedName("media_iv")
    private String mediaIv;

    @SerializedName("thumbnail_iv")
    private String thumbnailIv;

    @SerializedName("media_type")
    private int mediaType;

    /**
     * Kept as a double, so a fractional value such as 3.5 survives parsing.
     */
    @SerializedName("time")
    private double time;

    @SerializedName("caption_text_display")
    private String captionTextDisplay;

    @SerializedName("zipped")
    private boolean zipped;

    @SerializedName("time_left")
    private Long timeLeft;

    @SerializedName("media_url")
    private String mediaUrl;

    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    @SerializedName("needs_auth")
    private boolean needsAuth;

    @SerializedName("is_shared")
    private boolean isShared;

    @SerializedName("mature_content")
    private boolean matureContent;

    /**
     * Has no SerializedName, so Gson maps it only by its own field name. Otherwise it changes only
     * through setDownloadState.
     */
    private String downloadState;

    public String getStoryId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getClientId() {
        return clientId;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaKey() {
        return mediaKey;
    }

    public String getMediaIv() {
        return mediaIv;
    }

    public String getThumbnailIv() {
        return thumbnailIv;
    }

    public int getMediaType() {
        return mediaType;
    }

    public double getTime() {
        return time;
    }

    public String getCaptionTextDisplay() {
        return captionTextDisplay;
    }

    public boolean isZipped() {
        return zipped;
    }

    public Long getTimeLeft() {
        return timeLeft;
    }

    public boolean isNeedsAuth() {
        return needsAuth;
    }

    public boolean isImage() {
        return mediaType == TYPE_IMAGE;
    }

    public boolean isVideo() {
        // True for both video kinds, 1 and 2. Any other value is neither an image nor a video.
        return mediaType == TYPE_VIDEO || mediaType == TYPE_VIDEO_NOAUDIO;
    }

    public boolean isShared() {
        return isShared;
    }

    public String getDownloadState() {
        return downloadState;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaKey(String mediaKey) {
        this.mediaKey = mediaKey;
    }

    public void setMediaIv(String mediaIv) {
        this.mediaIv = mediaIv;
    }

    public void setThumbnailIv(String thumbnailIv) {
        this.thumbnailIv = thumbnailIv;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public void setCaptionTextDisplay(String captionTextDisplay) {
        this.captionTextDisplay = captionTextDisplay;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }

    public void setTimeLeft(Long timeLeft) {
        this.timeLeft = timeLeft;
    }

    public void setNeedsAuth(boolean needsAuth) {
        this.needsAuth = needsAuth;
    }

    public void setShared(boolean shared) {
        isShared = shared;
    }

    public void setDownloadState(String downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof Story)) {
            return false;
        }

        Story story = (Story) o;

        // TextUtils.equals treats two null ids as equal and never calls equals on a null id. All
        // other fields, including the inherited record state, are ignored.
        return TextUtils.equals(id, story.getStoryId());
    }

    @Override
    public int hashCode() {
        // Uses only the id, in step with equals, and returns 0 for a null id, so every story with
        // a null id lands in the same bucket.
        return id != null ? id.hashCode() : 0;
    }
}
