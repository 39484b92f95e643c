package io.casper.android.data.api.response;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.model.Conversation;

/**
 * Answer of a single-conversation request.
 */
public class ConversationResponse {

    @SerializedName("conversation")
    private Conversation conversation;

    /**
     * Null when the answer has no "conversation" key.
     */
    public Conversation getConversation() {
        return conversation;
    }
}
