package io.casper.android.api.response2;

import com.google.gson.annotations.SerializedName;

import io.casper.android.config.CasperConfiguration;

/**
 * The app's configuration with the checksum of its contents.
 */
public class ConfigResponse extends BaseResponse {

    @SerializedName("configuration")
    private CasperConfiguration configuration;

    /**
     * The JSON key is just "checksum"; renaming this field changes nothing, only the annotation
     * decides what is read.
     */
    @SerializedName("checksum")
    private String configurationChecksum;

    public CasperConfiguration getConfiguration() {
        return configuration;
    }

    public String getConfigurationChecksum() {
        return configurationChecksum;
    }

}
