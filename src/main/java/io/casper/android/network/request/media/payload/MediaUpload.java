package io.casper.android.network.request.media.payload;

import java.io.File;

/**
 * The media file to upload under its media id: type 0 is an image, 1 a video (a zip of the video
 * and its overlay when zipped). Kept plain, since a queued upload is stored as JSON.
 */
public class MediaUpload {

    /**
     * The fields are plain values with a no-arg constructor, so a stored upload can be rebuilt
     * from JSON.
     */
    private String mediaId;
    /**
     * The file is held as its path text so it stores as a plain JSON string; getFile() makes a new
     * File each call.
     */
    private String file;
    /**
     * 0 is an image and 1 is a video.
     */
    private int type;
    private boolean zipped;

    public MediaUpload() {
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public File getFile() {
        return new File(file);
    }

    public void setFile(File file) {
        this.file = file.getPath();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isZipped() {
        return zipped;
    }

    public void setZipped(boolean zipped) {
        this.zipped = zipped;
    }
}
