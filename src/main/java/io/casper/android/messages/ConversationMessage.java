package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.model.MessageHeader;

/**
 * A gateway message that belongs to a conversation; its header names the conversation and sender.
 */
public class ConversationMessage extends Message {

    @SerializedName("header")
    private MessageHeader header;

    /**
     * For messages that only arrive from the gateway; Gson fills the type from the frame.
     */
    protected ConversationMessage() {
        super(null);
    }

    /**
     * The header, whose id is the conversation id; null when the JSON has none.
     */
    public MessageHeader getConversation() {
        return header;
    }

    /**
     * The user who sent a conversation message.
     */
    public static class Sender {
        private String mUsername;

        /**
         * Keeps the username as given, null included.
         */
        public Sender(String username) {
            mUsername = username;
        }

        public String getUsername() {
            return mUsername;
        }
    }
}
