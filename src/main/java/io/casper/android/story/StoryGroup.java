package io.casper.android.story;

import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.UserStories;

import java.util.List;

/**
 * One row of the stories page: either the user's own stories or one friend's stories. Plain fields,
 * so a group survives the Gson round trip between the page and the screen it opens.
 */
public class StoryGroup {

    public static final int TYPE_MY_STORIES = 0;
    public static final int TYPE_FRIEND_STORIES = 1;

    /**
     * Only the list matching the type is set; the other stays null.
     */
    private int type;
    private List<StoryDetails> myStories;
    private UserStories friendStoryContainer;

    public StoryGroup(List<StoryDetails> myStories) {
        this.type = TYPE_MY_STORIES;
        this.myStories = myStories;
    }

    public StoryGroup(UserStories friendStoryContainer) {
        this.type = TYPE_FRIEND_STORIES;
        this.friendStoryContainer = friendStoryContainer;
    }

    public int getType() {
        return type;
    }

    public List<StoryDetails> getMyStories() {
        return myStories;
    }

    public UserStories getFriendStoryContainer() {
        return friendStoryContainer;
    }
}
