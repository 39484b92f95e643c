/*
 * Reads a "placement_key" string and an "api_key" string from its JSON object, and both are null
 * when absent.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class AvocarrotIdentifiers {

    @SerializedName("placement_key")
    private String placementKey;

    @SerializedName("api_key")
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public String getPlacementKey() {
        return placementKey;
    }

}
