/*
 * Bundles one story with its viewer notes and view counts from a single JSON object. Each getter
 * returns the parsed value, or null when its key is missing.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoryDetails {

    @SerializedName("story_notes")
    private List<StoryViewer> storyNotes;
    @SerializedName("story")
    private Story story;
    @SerializedName("story_extras")
    private ViewStats storyExtras;

    public List<StoryViewer> getStoryNotes() {
        return storyNotes;
    }

    public Story getStory() {
        return story;
    }

    public ViewStats getStoryExtras() {
        return storyExtras;
    }
}
