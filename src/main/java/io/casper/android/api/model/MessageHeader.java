/*
 * Header of a chat message from JSON, holding the conversation id, the sender and the recipient
 * list. ChatMessage builds its sender from getFrom.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageHeader {

    @SerializedName("conv_id")
    private String conv_id;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private List<String> to;

    /**
     * The conversation id.
     */
    public String getId() {
        return conv_id;
    }

    public String getFrom() {
        return from;
    }

}
