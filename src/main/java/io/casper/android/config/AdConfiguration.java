/*
 * Holds the ad section of a JSON configuration as Gson maps it: per-network identifiers under
 * "identifiers", mediation settings under "configuration" and fallback entries under
 * "fallback_ads". Any key missing from the JSON leaves its field null, and the getters return
 * those nulls to callers.
 */
package io.casper.android.config;

import com.google.gson.annotations.SerializedName;

import io.casper.android.config.identifiers.AdIdentifiers;
import io.casper.android.config.mediation.MediationConfiguration;

import java.util.List;

public class AdConfiguration {

    @SerializedName("identifiers")
    private AdIdentifiers identifiers;

    @SerializedName("configuration")
    private MediationConfiguration configuration;

    @SerializedName("fallback_ads")
    private List<FallbackAd> fallbackAds;

    public AdIdentifiers getIdentifiers() {
        return identifiers;
    }

    public MediationConfiguration getConfiguration() {
        return configuration;
    }

    public List<FallbackAd> getFallbackAds() {
        return fallbackAds;
    }

}
