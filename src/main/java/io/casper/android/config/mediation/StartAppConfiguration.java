/*
 * Holds two flags read from "display_native_snaps" and "display_native_stories". A missing key
 * reads as false, so each display stays off unless the JSON sets it to true.
 */
package io.casper.android.config.mediation;

import com.google.gson.annotations.SerializedName;

public class StartAppConfiguration {

    @SerializedName("display_native_snaps")
    private boolean displayNativeSnaps;

    @SerializedName("display_native_stories")
    private boolean displayNativeStories;

    public boolean getDisplayNativeSnaps() {
        return displayNativeSnaps;
    }

    public boolean getDisplayNativeStories() {
        return displayNativeStories;
    }

}
