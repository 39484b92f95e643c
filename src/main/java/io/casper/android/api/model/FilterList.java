/*
 * Wraps a filter list response, holding the filters and the weather data parsed from JSON; only
 * the filters have a getter.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterList {

    @SerializedName("filters")
    private List<SnapFilter> filters;

    @SerializedName("weather")
    private Weather weather;

    public List<SnapFilter> getFilters() {
        return filters;
    }
}
