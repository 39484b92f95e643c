/*
 * Maps an "enabled" flag and an "interval_override" long. Absent keys give false and 0, so a zero
 * override looks the same as no override.
 */
package io.casper.android.config.polling;

import com.google.gson.annotations.SerializedName;

public class PollingConfiguration {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("interval_override")
    private long intervalOverride;

    public boolean getEnabled() {
        return enabled;
    }

    public long getIntervalOverride() {
        return intervalOverride;
    }

}
