package io.casper.android.network.request.media.payload;

import java.io.File;
import java.util.List;

/**
 * Who an uploaded media goes to: the recipients' usernames and, index for index, their user ids,
 * and whether it is also posted to the story. Type 0 is an image, 1 a video; a story video may carry
 * a thumbnail. Kept plain, since a queued send is stored as JSON.
 */
public class SendMediaPayload {

    /**
     * The fields are plain values with a no-arg constructor, so a queued send can be rebuilt from
     * JSON.
     */
    private boolean retried;
    private String mediaId;
    /**
     * The view time is kept as text, e.g. "10" for ten seconds, as it is sent.
     */
    private String time;
    /**
     * recipients and recipientIds must have the same size and order: entry i of each names the
     * same person.
     */
    private List<String> recipients;
    private List<String> recipientIds;
    private boolean postToStory;
    private boolean video;
    private int type;
    /**
     * The thumbnail is kept as path text; null means there is no thumbnail.
     */
    private String thumbnail;

    public SendMediaPayload() {
    }

    public boolean isRetried() {
        return retried;
    }

    public void setRetried(boolean retried) {
        this.retried = retried;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    /**
     * @return the view time in seconds, as text
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<String> getRecipientIds() {
        return recipientIds;
    }

    public void setRecipientIds(List<String> recipientIds) {
        this.recipientIds = recipientIds;
    }

    public boolean isPostToStory() {
        return postToStory;
    }

    public void setPostToStory(boolean postToStory) {
        this.postToStory = postToStory;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the thumbnail, or null when there is none
     */
    public File getThumbnail() {
        // A null path gives null rather than a File for an empty path.
        return thumbnail == null ? null : new File(thumbnail);
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail.getPath();
    }
}
