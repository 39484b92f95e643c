/*
 * Wraps a story with a viewed flag and a flushable story id, and can be stored as a database
 * record. The viewed flag falls back to false when absent, and all three fields can be set after
 * parsing.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import io.casper.android.database.base.DatabaseRecord;

public class UserStory extends DatabaseRecord {

    @SerializedName("story")
    private Story story;
    @SerializedName("viewed")
    private boolean viewed;
    @SerializedName("flushable_story_id")
    private String flushableStoryId;

    public Story getStory() {
        return story;
    }

    public boolean isViewed() {
        return viewed;
    }

    public String getFlushableStoryId() {
        return flushableStoryId;
    }

    public void setStory(Story story) {
        this.story = story;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public void setFlushableStoryId(String flushableStoryId) {
        this.flushableStoryId = flushableStoryId;
    }
}
