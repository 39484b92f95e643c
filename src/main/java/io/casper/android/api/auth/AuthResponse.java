package io.casper.android.api.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the "message", "status" and "logged" JSON keys onto these fields; a missing key leaves
 * null, 0 or false.
 */
public class AuthResponse {

    @SerializedName("message")
    private String message;
    @SerializedName("status")
    private int status;
    @SerializedName("logged")
    private boolean logged;

    /**
     * Server message for the response.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Status of the request.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Whether the user is logged in.
     */
    public boolean isLogged() {
        return logged;
    }
}
