package io.casper.android.config;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.addons.FreeAddonsConfig;
import io.casper.android.api.config.AppConfig;
import io.casper.android.api.update.UpdateConfig;
import io.casper.android.config.analytics.AnalyticsConfiguration;
import io.casper.android.config.api.ApiCredentials;
import io.casper.android.config.polling.PollingConfiguration;
import io.casper.android.config.routing.RoutingConfiguration;
import io.casper.android.config.security.SecurityConfiguration;

/**
 * Root Gson model of the configuration the app's own API serves; each part is null when absent.
 */
public class CasperConfiguration {

    /**
     * Gson fills each field by the key in the annotation, not the field name, so a field can be
     * renamed as long as its annotation stays.
     */
    @SerializedName("app")
    private AppConfig appConfig;

    @SerializedName("ads")
    private AdConfiguration adConfiguration;

    @SerializedName("routing")
    private RoutingConfiguration routingConfiguration;

    @SerializedName("polling")
    private PollingConfiguration pollingConfiguration;

    @SerializedName("analytics")
    private AnalyticsConfiguration analyticsConfiguration;

    /**
     * The "imoji" key holds only the credentials object; what it is used for is decided by the
     * callers.
     */
    @SerializedName("imoji")
    private ApiCredentials imojiCredentials;

    @SerializedName("security")
    private SecurityConfiguration securityConfiguration;

    @SerializedName("free_addons")
    private FreeAddonsConfig freeAddonsConfig;

    @SerializedName("update")
    private UpdateConfig updateConfig;

    /**
     * The getters hand out the parsed objects themselves and return null for an absent part, so
     * callers must check before use.
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public RoutingConfiguration getRoutingConfiguration() {
        return routingConfiguration;
    }

    public PollingConfiguration getPollingConfiguration() {
        return pollingConfiguration;
    }

    public AnalyticsConfiguration getAnalyticsConfiguration() {
        return analyticsConfiguration;
    }

    public ApiCredentials getImojiCredentials() {
        return imojiCredentials;
    }

    public SecurityConfiguration getSecurityConfiguration() {
        return securityConfiguration;
    }

    public FreeAddonsConfig getFreeAddonsConfig() {
        return freeAddonsConfig;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

}
