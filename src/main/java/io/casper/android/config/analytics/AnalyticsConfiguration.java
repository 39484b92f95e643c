/*
 * Wraps the "google" JSON object as a GoogleAnalyticsConfiguration, and the getter returns null
 * when that key is missing.
 */
package io.casper.android.config.analytics;

import com.google.gson.annotations.SerializedName;

public class AnalyticsConfiguration {

    @SerializedName("google")
    private GoogleAnalyticsConfiguration googleAnalytics;

    public GoogleAnalyticsConfiguration getGoogleAnalytics() {
        return googleAnalytics;
    }

}
