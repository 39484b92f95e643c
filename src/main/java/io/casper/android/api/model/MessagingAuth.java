/*
 * Pairs a messaging payload with its mac, both strings read from JSON.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class MessagingAuth {

    @SerializedName("payload")
    private String payload;

    @SerializedName("mac")
    private String mac;

}
