/*
 * Request settings nested in AppConfig: a server string, a version string and a map from endpoint
 * name to RequestEndpoint, which is read from the JSON key endpoints rather than from the field
 * name.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RequestsConfig {

    @SerializedName("server")
    private String server;

    @SerializedName("version")
    private String version;

    @SerializedName("endpoints")
    private Map<String, RequestEndpoint> requestEndpoints;

    public String getServer() {
        return server;
    }

    public String getVersion() {
        return version;
    }

    public Map<String, RequestEndpoint> getRequestEndpoints() {
        return requestEndpoints;
    }

}
