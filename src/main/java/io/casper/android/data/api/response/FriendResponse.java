package io.casper.android.data.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a friend action: whether the server did it, and a message to show either way.
 */
public class FriendResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public boolean isSuccessful() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
