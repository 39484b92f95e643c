/*
 * Groups two routing blocks read by Gson: internal maps to InternalRouting and external to
 * RoutingTarget. Both carry the same developer and casper string pair.
 */
package io.casper.android.api.routing;

import com.google.gson.annotations.SerializedName;

public class RoutingConfig {

    @SerializedName("internal")
    private InternalRouting internalRouting;

    @SerializedName("external")
    private RoutingTarget externalRouting;

    public RoutingTarget getExternalRouting() {
        return externalRouting;
    }

    public InternalRouting getInternalRouting() {
        return internalRouting;
    }
    
}
