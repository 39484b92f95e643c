/*
 * Maps a single "enabled" flag, which Gson leaves false when the key is absent.
 */
package io.casper.android.config.bitstamp;

import com.google.gson.annotations.SerializedName;

public class BitstampConfiguration {

    @SerializedName("enabled")
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

}
