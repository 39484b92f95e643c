package io.casper.android.model;

import io.casper.android.database.base.DatabaseRecord;

/**
 * Plain holder for one stored account: username, email, password, auth token, friend-added
 * timestamp and QR path. The row id comes from DatabaseRecord, and AccountTable copies each field
 * to and from its column.
 */
public class Account extends DatabaseRecord {
    private String username;
    private String email;
    private String password;

    private String authToken;
    /**
     * Zero until set; AccountTable writes and reads it as a long column.
     */
    private long addedFriendsTimestamp;
    private String qrPath;

    /**
     * Used by AccountTable.readAccount, which then fills every field through the setters.
     */
    public Account() {
    }

    /**
     * Leaves email, password and QR path null and the timestamp at 0.
     */
    public Account(String username, String authToken) {
        setUsername(username);
        setAuthToken(authToken);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public long getAddedFriendsTimestamp() {
        return addedFriendsTimestamp;
    }

    public void setAddedFriendsTimestamp(long addedFriendsTimestamp) {
        this.addedFriendsTimestamp = addedFriendsTimestamp;
    }

    public String getQrPath() {
        return qrPath;
    }

    public void setQrPath(String qrPath) {
        this.qrPath = qrPath;
    }
}
