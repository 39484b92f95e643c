package io.casper.android.api.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The messaging service's answer to a login: when "logged" is true, the session token and the
 * account's counters; otherwise only the message.
 */
public class LoginResponse extends AuthResponse {

    /**
     * Fields absent from the answer keep Java defaults: null strings and zero counters, as after a
     * failed login.
     */
    @SerializedName("email")
    private String email;
    @SerializedName("auth_token")
    private String authToken;
    @SerializedName("score")
    private long score;
    @SerializedName("sent")
    private long sent;
    @SerializedName("received")
    private long received;
    @SerializedName("added_friends_timestamp")
    private long addedFriendsTimestamp;
    @SerializedName("dtoken1i")
    private String dtoken1i;
    @SerializedName("dtoken1v")
    private String dtoken1v;

    public String getEmail() {
        return email;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * The counters are longs, so totals beyond the int range are read without overflow.
     */
    public long getScore() {
        return score;
    }

    public long getSent() {
        return sent;
    }

    public long getReceived() {
        return received;
    }

    public long getAddedFriendsTimestamp() {
        return addedFriendsTimestamp;
    }

    public String getDToken1i() {
        return dtoken1i;
    }

    public String getDToken1v() {
        return dtoken1v;
    }
}
