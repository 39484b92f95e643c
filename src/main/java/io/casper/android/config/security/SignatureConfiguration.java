/*
 * Maps a "refresh_on_launch" flag, a "signature" string and a "valid_millis" long. Absent keys
 * yield false, null and 0, and this class stores a validity of 0 as is, without any check.
 */
package io.casper.android.config.security;

import com.google.gson.annotations.SerializedName;

public class SignatureConfiguration {

    @SerializedName("refresh_on_launch")
    private boolean refreshOnLaunch;

    @SerializedName("signature")
    private String signature;

    @SerializedName("valid_millis")
    private long validMillis;

    public boolean getRefreshOnLaunch() {
        return refreshOnLaunch;
    }

    public String getSignature() {
        return signature;
    }

    public long getValidMillis() {
        return validMillis;
    }

}
