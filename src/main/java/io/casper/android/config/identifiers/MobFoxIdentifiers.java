/*
 * Reads a general "id" string and a separate "id_interstitial" string, and returns each as stored,
 * or null if absent.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class MobFoxIdentifiers {

    @SerializedName("id")
    private String id;

    @SerializedName("id_interstitial")
    private String idInterstitial;

    public String getId() {
        return id;
    }

    public String getIdInterstitial() {
        return idInterstitial;
    }

}
