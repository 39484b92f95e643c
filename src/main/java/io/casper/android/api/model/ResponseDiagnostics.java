/*
 * Keeps the diagnostic fields of a server response as raw strings, including latency and checksum,
 * without parsing them. No getters expose them.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class ResponseDiagnostics {

    @SerializedName("response_compare_result")
    private String response_compare_result;
    @SerializedName("server_latency")
    private String server_latency;
    @SerializedName("response_checksum")
    private String response_checksum;
    @SerializedName("response_compare_results_dict")
    private String response_compare_results_dict;

}
