/*
 * Holds two unit ID strings, one for banners and one for interstitials, read from "banner" and
 * "interstitial"; either may be null.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class AdmobIdentifiers {

    @SerializedName("banner")
    private String banner;

    @SerializedName("interstitial")
    private String interstitial;

    public String getBanner() {
        return banner;
    }

    public String getInterstitial() {
        return interstitial;
    }

}
