/*
 * Holds banner and interstitial ID strings under the same keys as AdmobIdentifiers, and Gson
 * leaves either null if its key is missing.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class MoPubIdentifiers {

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
