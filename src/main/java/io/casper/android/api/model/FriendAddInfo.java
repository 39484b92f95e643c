/*
 * Extends a friend entry with where the add came from: an add source and its type, both plain
 * strings from JSON that can also be set locally.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class FriendAddInfo extends Friend {

    @SerializedName("add_source")
    private String addSource;
    @SerializedName("add_source_type")
    private String addSourceType;

    /**
     * Empty no-arg constructor through which Gson can create instances.
     */
    public FriendAddInfo() {

    }

    public String getAddSource() {
        return addSource;
    }

    public String getAddSourceType() {
        return addSourceType;
    }

    public void setAddSource(String addSource) {
        this.addSource = addSource;
    }

    public void setAddSourceType(String addSourceType) {
        this.addSourceType = addSourceType;
    }
}
