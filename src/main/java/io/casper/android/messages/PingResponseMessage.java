/*
 * Reply to a ping, parsed from JSON, exposing its ping_id field through getPingId.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

public class PingResponseMessage extends Message {
    public static final String TYPE = "ping_response";

    @SerializedName("ping_id")
    private String ping_id;

    /**
     * ping_id stays null until JSON parsing fills it.
     */
    public PingResponseMessage() {
        super(TYPE);
    }

    public String getPingId() {
        return ping_id;
    }

    @Override
    public String toString() {
        return "PingResponse{" +
                "ping_id='" + ping_id + '\'' +
                '}';
    }
}
