/*
 * Maps one fallback ad entry, an "image" string and a "link" string, each null when its key is
 * absent.
 */
package io.casper.android.config;

import com.google.gson.annotations.SerializedName;

public class FallbackAd {

    @SerializedName("image")
    private String image;

    @SerializedName("link")
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

}
