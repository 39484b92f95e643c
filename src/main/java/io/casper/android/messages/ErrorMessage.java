/*
 * Holds an "error" message parsed from JSON, with its error id and text.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage extends Message {
    public static final String TYPE = "error";

    @SerializedName("error_id")
    private String error_id;

    @SerializedName("message")
    private String message;

    /**
     * Private no-arg constructor lets Gson instantiate it, setting type and id before JSON fields
     * are applied.
     */
    private ErrorMessage() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "Error{" +
                "message='" + message + '\'' +
                ", error_id='" + error_id + '\'' +
                '}';
    }
}
