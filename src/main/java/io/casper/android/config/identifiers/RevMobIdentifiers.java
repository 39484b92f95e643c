/*
 * Holds one "media_id" string, which is null when the JSON omits it.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class RevMobIdentifiers {

    @SerializedName("media_id")
    private String mediaID;

    public String getMediaId() {
        return mediaID;
    }

}
