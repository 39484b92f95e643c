package io.casper.android.api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ids of the add-ons the user has purchased.
 */
public class AddonsResponse extends BaseResponse {

    @SerializedName("addons")
    private List<String> addons;

    /**
     * Null when the answer has no "addons" key; there is no empty default here.
     */
    public List<String> getAddons() {
        return addons;
    }
}
