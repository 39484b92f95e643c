/*
 * Maps two hyphenated JSON keys, "apple-emoji-pack-1" and "google-emoji-pack-1", to camel-case
 * fields. @SerializedName is what lets Gson match names that are not valid Java identifiers.
 */
package io.casper.android.config.routing.endpoints;

import com.google.gson.annotations.SerializedName;

public class EmojiPacks {

    @SerializedName("apple-emoji-pack-1")
    private String appleEmojiPack1;

    @SerializedName("google-emoji-pack-1")
    private String googleEmojiPack1;

    public String getAppleEmojiPack1() {
        return appleEmojiPack1;
    }

    public String getGoogleEmojiPack1() {
        return googleEmojiPack1;
    }

}
