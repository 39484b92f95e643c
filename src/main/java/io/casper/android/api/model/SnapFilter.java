/*
 * Describes one filter or lens from a filter list response and can be stored as a database record.
 * It holds an id, an image string, a list of position strings and two flags.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import io.casper.android.database.base.DatabaseRecord;

public class SnapFilter extends DatabaseRecord {

    /**
     * Values an entry in the position list may take. Position is a list, so it can hold more than
     * one of them.
     */
    public static final String POSITION_TOP_LEFT = "TOP_LEFT";
    public static final String POSITION_TOP = "TOP";
    public static final String POSITION_TOP_RIGHT = "TOP_RIGHT";
    public static final String POSITION_BOTTOM_LEFT = "BOTTOM_LEFT";
    public static final String POSITION_BOTTOM= "BOTTOM";
    public static final String POSITION_BOTTOM_RIGHT = "BOTTOM_RIGHT";

    public static final String SCALE_TO_FILL = "SCALE_TO_FILL";
    public static final String SCALE_ASPECT_FILL = "SCALE_ASPECT_FILL";
    public static final String SCALE_ASPECT_FIT = "SCALE_ASPECT_FIT";

    @SerializedName("filter_id")
    private String filterId;

    @SerializedName("position")
    private List<String> position;

    /**
     * The two flags have getters but no setters, so only JSON sets them, and they stay false when
     * it omits them.
     */
    @SerializedName("is_dynamic_geofilter")
    private boolean isDynamicGeofilter;

    @SerializedName("is_lens")
    private boolean isLens;

    @SerializedName("image")
    private String image;

    public String getFilterId() {
        return filterId;
    }

    public String getImage() {
        return image;
    }

    public List<String> getPosition() {
        return position;
    }

    public boolean isDynamicGeofilter() {
        return isDynamicGeofilter;
    }

    public boolean isLens() {
        return isLens;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPosition(List<String> position) {
        this.position = position;
    }
}
