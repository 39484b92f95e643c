package io.casper.android.api.response2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import io.casper.android.api.response.model.UpdateEntry;

/**
 * A config answer that also lists the available updates, newest first.
 */
public class ConfigUpdatesResponse extends ConfigResponse {

    /**
     * Starts empty, so a missing "updates" key gives an empty list rather than null.
     */
    @SerializedName("updates")
    private List<UpdateEntry> updates = new ArrayList<UpdateEntry>();

    public List<UpdateEntry> getUpdates() {
        return updates;
    }
}
