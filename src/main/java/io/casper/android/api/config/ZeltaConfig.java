/*
 * Gson-mapped enabled flag and server string for the zelta block of AppConfig; the getters return
 * the values unchanged.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

public class ZeltaConfig {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("server")
    private String server;

    public boolean isEnabled() {
        return enabled;
    }

    public String getServer() {
        return server;
    }

}
