/*
 * Top-level application settings mapped from JSON by Gson: three integer values and a version
 * string sit beside nested blocks for arxan, zelta, requests, login and chat, each its own
 * Gson-mapped type in this package. Every getter returns its field as stored, so a missing key
 * yields 0 or null rather than a default object.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("photo_snap_compression")
    private int photoSnapCompression;

    /**
     * The story limit and the snap limit below come from separate keys, so callers must pick the
     * getter that matches the kind of media they download.
     */
    @SerializedName("max_simultaneous_downloads_stories")
    private int maxSimultaneousDownloadsStories;

    @SerializedName("max_simultaneous_downloads_snaps")
    private int maxSimultaneousDownloadsSnaps;

    /**
     * Each nested block is null when its key is absent from the JSON, so callers of the matching
     * getter must check before reading its fields.
     */
    @SerializedName("arxan")
    private ArxanConfig arxan;

    @SerializedName("zelta")
    private ZeltaConfig zelta;

    @SerializedName("requests")
    private RequestsConfig requests;

    @SerializedName("login")
    private LoginConfig login;

    @SerializedName("version_text")
    private String versionText;

    @SerializedName("chat")
    private ChatConfig chat;

    /**
     * Get max simultaneous downloads for snaps, not stories...
     * @return Max simultaneous downloads for snaps
     */
    public int getMaxSimultaneousDownloadsSnaps() {
        return maxSimultaneousDownloadsSnaps;
    }

    /**
     * Get max simultaneous downloads for stories, not snaps...
     * @return Max simultaneous downloads for stories
     */
    public int getMaxSimultaneousDownloadsStories() {
        return maxSimultaneousDownloadsStories;
    }

    public int getPhotoSnapCompression() {
        return photoSnapCompression;
    }

    public ChatConfig getChat() {
        return chat;
    }

    public ArxanConfig getArxan() {
        return arxan;
    }

    public ZeltaConfig getZelta() {
        return zelta;
    }

    public RequestsConfig getRequests() {
        return requests;
    }

    public LoginConfig getLogin() {
        return login;
    }

    public String getVersionText() {
        return versionText;
    }

}
