/*
 * Carries a client id and a token read from the "api_client_id" and "api_token" keys, and both
 * stay null when their keys are missing.
 */
package io.casper.android.config.api;

import com.google.gson.annotations.SerializedName;

public class ApiCredentials {

    @SerializedName("api_client_id")
    private String apiClientID;

    @SerializedName("api_token")
    private String apiToken;

    public String getApiClientId() {
        return apiClientID;
    }

    public String getApiToken() {
        return apiToken;
    }

}
