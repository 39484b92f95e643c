package io.casper.android.snapchat.api.response;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.model.FilterList;

/**
 * The location data answer: the filters at the asked position.
 */
public class LocDataResponse {

    /**
     * Gson leaves this null when the answer has no "filter_data".
     */
    @SerializedName("filter_data")
    private FilterList filterData;

    public FilterList getFilterData() {
        return filterData;
    }
}
