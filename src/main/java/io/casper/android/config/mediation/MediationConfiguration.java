/*
 * Stores cross-network ad selection data: a primary network name for each ad kind, ordered name
 * lists for banners and interstitials, an interstitial frequency and nested "startapp" settings.
 * Values are only held here, and this class applies no ordering or frequency rule.
 */
package io.casper.android.config.mediation;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MediationConfiguration {

    /**
     * Gson leaves this at 0 when "frequency_interstitial" is absent, so callers cannot tell a
     * missing key from an explicit zero.
     */
    @SerializedName("frequency_interstitial")
    private int frequencyInterstitial;

    @SerializedName("network")
    private String network;

    @SerializedName("network_interstitial")
    private String networkInterstitial;

    @SerializedName("network_order_banner")
    private List<String> networkOrderBanner;

    @SerializedName("network_order_interstitial")
    private List<String> networkOrderInterstitial;


    @SerializedName("startapp")
    private StartAppConfiguration startAppConfiguration;

    public int getFrequencyInterstitial() {
        return frequencyInterstitial;
    }

    public String getNetwork() {
        return network;
    }

    public String getNetworkInterstitial() {
        return networkInterstitial;
    }

    public List<String> getNetworkOrderBanner() {
        return networkOrderBanner;
    }

    public List<String> getNetworkOrderInterstitial() {
        return networkOrderInterstitial;
    }

    public StartAppConfiguration getStartAppConfiguration() {
        return startAppConfiguration;
    }

}
