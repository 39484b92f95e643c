/*
 * Collects routing data for four JSON keys: "apps" maps to EmojiConfiguration and "casper" to
 * CasperRouting. The "facebook" and "instagram" keys reuse RoutingConfig and DeveloperEndpoint
 * from other packages, so changing those classes changes how these sections parse. Each getter
 * returns null when its key is missing.
 */
package io.casper.android.config.routing;

import com.google.gson.annotations.SerializedName;

import io.casper.android.config.routing.endpoints.CasperRouting;
import io.casper.android.api.routing.RoutingConfig;
import io.casper.android.net.api.server.model.response.routing.endpoint.DeveloperEndpoint;

public class RoutingConfiguration {

    @SerializedName("apps")
    private EmojiConfiguration appsRouting;

    @SerializedName("casper")
    private CasperRouting casperRouting;

    @SerializedName("facebook")
    private RoutingConfig facebookRouting;

    @SerializedName("instagram")
    private DeveloperEndpoint instagramRouting;

    public EmojiConfiguration getAppsRouting() {
        return appsRouting;
    }

    public CasperRouting getCasperRouting() {
        return casperRouting;
    }

    public RoutingConfig getFacebookRouting() {
        return facebookRouting;
    }

    public DeveloperEndpoint getInstagramRouting() {
        return instagramRouting;
    }

}
