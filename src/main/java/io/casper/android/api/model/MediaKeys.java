/*
 * Holds the iv, key and media id for one piece of chat media as the strings the JSON gave, with no
 * decoding done here.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class MediaKeys {

    @SerializedName("iv")
    private String iv;
    @SerializedName("key")
    private String key;
    @SerializedName("media_id")
    private String media_id;

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public String getMediaId() {
        return media_id;
    }

}
