package io.casper.android.api.response.model;

import com.google.gson.annotations.SerializedName;

/**
 * One version in the updates list: its name, an HTML description and where to get it.
 * "force_link" means the download URL opens in a browser instead of being downloaded in-app.
 */
public class UpdateEntry {

    @SerializedName("version_name")
    private String versionName;

    @SerializedName("description")
    private String description;

    @SerializedName("download")
    private String download;

    /**
     * When the key is absent this stays false, so the download happens in-app.
     */
    @SerializedName("force_link")
    private boolean forceLink;

    public String getVersionName() {
        return versionName;
    }

    /**
     * Holds HTML, so it needs to be rendered rather than shown as raw text.
     */
    public String getDescription() {
        return description;
    }

    public String getDownload() {
        return download;
    }

    public boolean isForceLink() {
        return forceLink;
    }
}
