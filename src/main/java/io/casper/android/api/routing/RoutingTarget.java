/*
 * Developer and casper routing strings for the external block of RoutingConfig; it uses the same
 * JSON keys as InternalRouting but is a separate type.
 */
package io.casper.android.api.routing;

import com.google.gson.annotations.SerializedName;

public class RoutingTarget {

    @SerializedName("janedoe")
    private String developer;

    @SerializedName("casper")
    private String casper;

    public String getCasper() {
        return casper;
    }

    public String getDeveloper() {
        return developer;
    }
    
}
