/*
 * Update settings holding one long read by Gson from interval_check; it is 0 when the key is
 * absent.
 */
package io.casper.android.api.update;

import com.google.gson.annotations.SerializedName;

public class UpdateConfig {

    @SerializedName("interval_check")
    private long intervalCheck;

    public long getIntervalCheck() {
        return intervalCheck;
    }

}
