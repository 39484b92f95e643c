/*
 * Holds one free addon entry read from JSON by Gson under the keys title, credits and addon, with
 * a constructor for building one directly and plain getters.
 */
package io.casper.android.api.addons;

import com.google.gson.annotations.SerializedName;

public class FreeAddon {

    @SerializedName("title")
    private String title;

    @SerializedName("credits")
    private long credits;

    @SerializedName("addon")
    private String addon;

    public FreeAddon(String title, long credits, String addon) {
        this.title = title;
        this.credits = credits;
        this.addon = addon;
    }

    public String getTitle() {
        return title;
    }

    public long getCredits() {
        return credits;
    }

    public String getAddon() {
        return addon;
    }

}
