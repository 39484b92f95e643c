/*
 * Chat message body parsed from JSON: its text, a type string and the media keys.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class MessageBody {

    /**
     * Expected values of the type string. They match the lower-case names of
     * ChatMessage.Body.Type, and getType returns the raw string.
     */
    public static String TYPE_TEXT = "text";
    public static String TYPE_MEDIA = "media";


    @SerializedName("text")
    private String text;
    @SerializedName("type")
    private String type;
    @SerializedName("media")
    private MediaKeys media;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public MediaKeys getMedia() {
        return media;
    }

}
