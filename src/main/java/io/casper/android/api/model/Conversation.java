package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One conversation as returned by the server; every field is nullable when the JSON omits it.
 */
public class Conversation {

    @SerializedName("conversation_messages")
    private ConversationMessages conversation_messages;
    @SerializedName("conversation_state")
    private ConversationState conversation_state;
    @SerializedName("id")
    private String id;
    /**
     * Token used to request further pages; null when the server sent none.
     */
    @SerializedName("iter_token")
    private String iter_token;
    /**
     * Boxed Long so a missing timestamp is null rather than 0.
     */
    @SerializedName("last_interaction_ts")
    private Long last_interaction_ts;
    @SerializedName("last_snap")
    private Snap last_snap;
    @SerializedName("participants")
    private List<String> participants;
    @SerializedName("pending_chats_for")
    private List<String> pending_chats_for;

    /**
     * Gets a list of participants in this conversation.
     */
    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Gets the users this conversation has pending chats for.
     */
    public List<String> getPendingChatsFor() {
        return pending_chats_for;
    }

    /**
     * Get iteration token
     */
    public String getIterToken() {
        return iter_token;
    }

    /**
     * Get conversation id
     */
    public String getId() {
        return id;
    }

    /**
     * Get the conversation messages
     */
    public ConversationMessages getConversationMessages() {
        return conversation_messages;
    }

    /**
     * The last snap exchanged in this conversation
     */
    public Snap getLastSnap() {
        return last_snap;
    }

    /**
     * True only when the JSON carried an iter_token; an empty string still counts as present.
     */
    public boolean hasIterToken() {
        return iter_token != null;
    }
}
