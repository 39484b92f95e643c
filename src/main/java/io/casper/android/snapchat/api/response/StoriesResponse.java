package io.casper.android.snapchat.api.response;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.UserStories;

import java.util.List;

/**
 * The stories answer: the user's own stories with their viewers, and the stories of each friend.
 */
public class StoriesResponse {

    /**
     * Either list is null when its key is missing from the answer, not empty, so callers must
     * check for null.
     */
    @SerializedName("my_stories")
    private List<StoryDetails> storyDetails;

    @SerializedName("friend_stories")
    private List<UserStories> userStories;

    public List<StoryDetails> getStoryDetails() {
        return storyDetails;
    }

    public List<UserStories> getUserStories() {
        return userStories;
    }
}
