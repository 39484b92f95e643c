/*
 * Holds a thumbnail URL and a flag saying whether fetching it needs authentication, both from
 * JSON.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class Thumbnail {

    @SerializedName("needs_auth")
    private boolean needsAuth;
    @SerializedName("url")
    private String url;

    public boolean isNeedsAuth() {
        return needsAuth;
    }

    public String getUrl() {
        return url;
    }
}
