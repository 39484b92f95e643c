/*
 * Gson-mapped routing strings for the internal block of RoutingConfig; the developer field is read
 * from a JSON key that differs from its name.
 */
package io.casper.android.api.routing;

import com.google.gson.annotations.SerializedName;

public class InternalRouting {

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
