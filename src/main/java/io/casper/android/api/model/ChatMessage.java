package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import io.casper.android.messages.ConversationMessage;

/**
 * Chat payload whose fields are only filled from JSON; id, body and sender have accessors.
 */
public class ChatMessage {

    /**
     * Type string for chat-message entries.
     */
    public static final String TYPE_CHAT_MESSAGE = "chat_message";

    @SerializedName("body")
    private Body body;
    @SerializedName("id")
    private String id;
    @SerializedName("chat_message_id")
    private String chat_message_id;
    @SerializedName("header")
    private MessageHeader header;
    @SerializedName("seq_num")
    private int seq_num;
    /**
     * Boxed so an absent timestamp stays null instead of reading as 0.
     */
    @SerializedName("timestamp")
    private Long timestamp;
    @SerializedName("type")
    private String type;

    public String getId() {
        return id;
    }

    public Body getBody() {
        return body;
    }

    /**
     * The sender named in the header; null when the header is missing.
     */
    public ConversationMessage.Sender getSender() {
        return header == null ? null : new ConversationMessage.Sender(header.getFrom());
    }

    /**
     * The message body; its type is the lower-case name of a {@link Type}.
     */
    public static class Body extends MessageBody {
        public enum Type {
            TEXT, MEDIA
        }
    }

}
