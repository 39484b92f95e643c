package io.casper.android.manager;

import android.content.Context;
import android.content.Intent;

import io.casper.android.CasperApplication;
import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Friend;
import io.casper.android.api.model.FriendAddInfo;
import io.casper.android.cache.table.AddedMeFriendsTable;
import io.casper.android.cache.table.FriendsTable;
import io.casper.android.cache.table.SnapTable;
import io.casper.android.api.model.StoryDetails;
import io.casper.android.api.model.UserStories;
import io.casper.android.cache.table.FriendStoriesTable;
import io.casper.android.cache.table.StoryNoteTable;
import io.casper.android.cache.table.StoryTable;
import io.casper.android.snapchat.api.response.StoriesResponse;
import io.casper.android.data.api.model.ConversationsResponse;

/**
 * Writes what the server answered into the local tables and preferences that the other screens
 * read, then tells those screens to refresh.
 */
public class SnapchatSyncManager {

    private Context mContext;

    public SnapchatSyncManager(Context context) {
        mContext = context;
    }

    /**
     * Replaces the stored snaps, friends and added-me friends with the ones in the response and
     * stores bests, recents and the chat gateway info. A response without a part leaves that part
     * as it was. The snaps page is not told to refresh, since it is the one that asks for this.
     */
    public void syncConversationsResponse(ConversationsResponse response) {
        // A null response changes no table and sends no refresh broadcast.
        if (response == null) {
            return;
        }

        if (response.getConversations() != null) {
            SnapTable snapTable = SnapTable.getInstance();
            // The table is emptied, not merged, so snaps missing from the response go; an empty
            // list leaves no snaps.
            snapTable.deleteAll();
            for (Conversation conversation : response.getConversations()) {
                // A conversation without messages adds no snaps, but the table was still emptied
                // above.
                if (conversation.getConversationMessages() != null) {
                    snapTable.insertAll(conversation.getConversationMessages().getSnaps());
                }
            }
        }

        if (response.getFriends() != null) {
            FriendsTable friendsTable = FriendsTable.getInstance();
            friendsTable.deleteAll();
            for (Friend friend : response.getFriends()) {
                friendsTable.insert(friend);
            }
        }

        if (response.getAddedFriends() != null) {
            AddedMeFriendsTable addedMeFriendsTable = AddedMeFriendsTable.getInstance();
            addedMeFriendsTable.deleteAll();
            for (FriendAddInfo friend : response.getAddedFriends()) {
                addedMeFriendsTable.insert(friend);
            }
        }

        // One FriendManager serves both bests and recents.
        FriendManager friendManager = new FriendManager(mContext);
        if (response.getBests() != null) {
            friendManager.setBests(response.getBests());
        }
        if (response.getRecents() != null) {
            friendManager.setRecents(response.getRecents());
        }

        if (response.getMessagingGatewayInfo() != null) {
            new SnapchatManager(mContext).setMessagingGatewayInfo(response.getMessagingGatewayInfo());
        }

        // Sent after every non-null response, even one without a friends part.
        mContext.sendBroadcast(new Intent(CasperApplication.INTENT_BROADCAST_REFRESH_FRIENDS));
    }

    /**
     * Replaces the stored own stories (with their viewers) and friends' stories with the ones in
     * the response; the swipe viewer and the story viewer read them from these tables.
     */
    public void syncStoriesResponse(StoriesResponse response) {
        if (response == null) {
            return;
        }

        if (response.getStoryDetails() != null) {
            StoryTable storyTable = StoryTable.getInstance();
            StoryNoteTable storyNoteTable = StoryNoteTable.getInstance();
            storyTable.deleteAll();
            // Notes are cleared with the stories, so no note is left for a story the response no
            // longer has.
            storyNoteTable.deleteAll();
            for (StoryDetails details : response.getStoryDetails()) {
                storyTable.insert(details.getStory());
                if (details.getStoryNotes() != null) {
                    storyNoteTable.insertAll(details.getStoryNotes());
                }
            }
        }

        if (response.getUserStories() != null) {
            FriendStoriesTable friendStoriesTable = FriendStoriesTable.getInstance();
            // Neither stories part sends a broadcast; the viewers read the tables when they open.
            friendStoriesTable.deleteAll();
            for (UserStories userStories : response.getUserStories()) {
                friendStoriesTable.insertAll(userStories.getStories());
            }
        }
    }
}
