/*
 * Pairs a payload string with its mac. GatewayConfig uses this shape for its auth token.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class SignedPayload {

    @SerializedName("payload")
    private String payload;

    @SerializedName("mac")
    private String mac;
}
