/*
 * Gives the gateway server address and the signed auth token that goes with it, both read from one
 * JSON object.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class GatewayConfig {

    @SerializedName("gateway_auth_token")
    private SignedPayload gatewayAuthToken;

    @SerializedName("gateway_server")
    private String gatewayServer;

    public SignedPayload getGatewayAuthToken() {
        return gatewayAuthToken;
    }

    public String getGatewayServer() {
        return gatewayServer;
    }
}
