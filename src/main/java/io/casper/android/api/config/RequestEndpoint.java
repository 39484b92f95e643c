/*
 * Header and parameter maps for one endpoint, filled by Gson; the getters return the stored maps
 * themselves, so changes through them alter this object.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RequestEndpoint {

    @SerializedName("headers")
    private Map<String, String> headers;

    @SerializedName("params")
    private Map<String, String> params;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

}
