/*
 * Holds the viewed and unviewed thumbnails for a user's stories; only the unviewed one has a
 * getter.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class StoryThumbnails {

    @SerializedName("unviewed")
    private Thumbnail unviewed;

    @SerializedName("viewed")
    private Thumbnail viewed;

    public Thumbnail getUnviewed() {
        return unviewed;
    }
}
