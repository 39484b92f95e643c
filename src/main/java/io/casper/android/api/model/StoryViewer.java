/*
 * Records one viewer of a story: who viewed it, whether they took a screenshot and when. It can be
 * stored as a database record, and each field can be set locally.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import io.casper.android.database.base.DatabaseRecord;

public class StoryViewer extends DatabaseRecord {

    @SerializedName("viewer")
    private String viewer;

    @SerializedName("screenshotted")
    private boolean screenshotted;

    /**
     * Boxed, so a missing timestamp stays null rather than 0, and callers that unbox it must check
     * for null first.
     */
    @SerializedName("timestamp")
    private Long timestamp;

    public String getViewer() {
        return viewer;
    }

    public boolean isScreenshotted() {
        return screenshotted;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setViewer(String viewer) {
        this.viewer = viewer;
    }

    public void setScreenshotted(boolean screenshotted) {
        this.screenshotted = screenshotted;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
