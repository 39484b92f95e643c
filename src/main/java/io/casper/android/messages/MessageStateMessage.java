/*
 * Carries a "message_state" update marking a chat message as saved or unsaved, with a version
 * number, inside a conversation inherited from ConversationMessage.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

public class MessageStateMessage extends ConversationMessage {
    public static final String TYPE = "message_state";

    /**
     * Expected values for the state field.
     */
    public static String STATE_SAVED = "saved";
    public static String STATE_UNSAVED = "unsaved";

    @SerializedName("chat_message_id")
    private String chat_message_id;

    @SerializedName("state")
    private String state;

    @SerializedName("version")
    private int version;

    @Override
    public String toString() {
        // The conversation id is read through getConversation, so a conversation must be present
        // when this is printed.
        return "MessageStateMessage{" +
                "chat_message_id='" + chat_message_id + '\'' +
                ", state='" + state + '\'' +
                ", version=" + version +
                "', conv_id=" + getConversation().getId() + '\'' +
                '}';
    }
}
