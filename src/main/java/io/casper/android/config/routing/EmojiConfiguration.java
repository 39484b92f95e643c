/*
 * Reads one "android_imoji" string, which RoutingConfiguration places under "apps". The value is
 * null when absent.
 */
package io.casper.android.config.routing;

import com.google.gson.annotations.SerializedName;

public class EmojiConfiguration {

    @SerializedName("android_imoji")
    private String androidImoji;

    public String getAndroidImoji() {
        return androidImoji;
    }

}
