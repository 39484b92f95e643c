package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One conversation item holding either a snap or a chat message.
 */
public class ConversationEntry {

    @SerializedName("snap")
    private Snap snap;

    @SerializedName("chat_message")
    private ChatMessage chat_message;

    @SerializedName("iter_token")
    private String iter_token;

    /**
     * Returns the snap of this entry.
     *
     * @return Snap object or null if the entry holds no snap
     */
    public Snap getSnap() {
        return snap;
    }

    /**
     * Returns entry type of this conversation entry. Returns UNKNOWN if it holds neither a snap nor a chat message.
     */
    public EntryType getEntryType() {
        // Snap wins when both are present; neither gives UNKNOWN.
        return snap != null ? EntryType.SNAP : (chat_message != null ? EntryType.CHAT_MESSAGE
                : EntryType.UNKNOWN);
    }

    public enum EntryType {
        CHAT_MESSAGE, SNAP, UNKNOWN
    }
}
