package io.casper.android.data.api.model;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.model.Conversation;
import io.casper.android.api.model.Friend;
import io.casper.android.api.model.FriendAddInfo;
import io.casper.android.api.model.GatewayConfig;

import java.util.List;

/**
 * One page of conversations plus the account's friends, the users who added it, bests, recents and
 * the chat gateway info; every field is null when the JSON omits it.
 */
public class ConversationsResponse {

    /**
     * Each list is null, not empty, when its key is missing.
     */
    @SerializedName("conversations")
    private List<Conversation> conversations;

    @SerializedName("friends")
    private List<Friend> friends;

    /**
     * Fields keep the JSON spelling and getters use camel case; only the annotation decides which
     * key is read.
     */
    @SerializedName("added_friends")
    private List<FriendAddInfo> added_friends;

    @SerializedName("bests")
    private List<String> bests;

    @SerializedName("recents")
    private List<String> recents;

    /**
     * Null when the answer has no "messaging_gateway_info" key.
     */
    @SerializedName("messaging_gateway_info")
    private GatewayConfig messaging_gateway_info;

    public List<Conversation> getConversations() {
        return conversations;
    }

    public List<Friend> getFriends() {
        return friends;
    }

    public List<FriendAddInfo> getAddedFriends() {
        return added_friends;
    }

    public List<String> getBests() {
        return bests;
    }

    public List<String> getRecents() {
        return recents;
    }

    public GatewayConfig getMessagingGatewayInfo() {
        return messaging_gateway_info;
    }
}
