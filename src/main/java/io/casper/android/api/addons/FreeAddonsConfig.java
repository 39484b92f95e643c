/*
 * Gson-mapped settings for free addons: an enabled flag, an app key and a list of FreeAddon
 * entries, returned unchanged by the getters, with unset keys left false or null.
 */
package io.casper.android.api.addons;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FreeAddonsConfig {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("app_key")
    private String appKey;

    @SerializedName("free_addons")
    private List<FreeAddon> freeAddons;

    public boolean isEnabled() {
        return enabled;
    }

    public String getAppKey() {
        return appKey;
    }

    public List<FreeAddon> getFreeAddons() {
        return freeAddons;
    }

}
