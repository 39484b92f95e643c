/*
 * Reads the "property_id" string from its JSON object, and leaves it null if the key is absent.
 */
package io.casper.android.config.analytics;

import com.google.gson.annotations.SerializedName;

public class GoogleAnalyticsConfiguration {

    @SerializedName("property_id")
    private String propertyID;

    public String getPropertyId() {
        return propertyID;
    }

}
