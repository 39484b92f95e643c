package io.casper.android.api.response2;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope every answer of the app's own API shares: a success flag and a message.
 */
public class BaseResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * Also false when the answer has no "success" key, since Gson leaves the field at its default.
     */
    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
