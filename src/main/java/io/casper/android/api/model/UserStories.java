/*
 * Groups one user's stories with their thumbnails. getStories returns null, not an empty list,
 * when the stories key is missing.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserStories {

    @SerializedName("stories")
    private List<UserStory> stories;
    @SerializedName("username")
    private String username;
    @SerializedName("thumbnails")
    private StoryThumbnails thumbnails;

    public List<UserStory> getStories() {
        return stories;
    }

    public StoryThumbnails getThumbnails() {
        return thumbnails;
    }
}
