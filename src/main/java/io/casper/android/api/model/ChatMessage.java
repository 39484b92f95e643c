package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Chat payload whose fields are only filled from JSON; no accessors are exposed.
 */
public class ChatMessage {

    /**
     * Type string for chat-message entries.
     */
    public static final String TYPE_CHAT_MESSAGE = "chat_message";

    @SerializedName("body")
    private MessageBody body;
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

}
