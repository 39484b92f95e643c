/*
 * Holds a "protocol_error" message text parsed from JSON.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

public class ProtocolErrorMessage extends Message {
    public static final String TYPE = "protocol_error";

    @SerializedName("message")
    private String message;

    /**
     * Private constructor used by Gson; it sets type and a random id before JSON fields overwrite
     * them.
     */
    private ProtocolErrorMessage() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "ProtocolErrorMessage{" +
                "message='" + message + '\'' +
                '}';
    }
}
