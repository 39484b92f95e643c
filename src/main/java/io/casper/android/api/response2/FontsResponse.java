package io.casper.android.api.response2;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.response.model.FontEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts list of the app's own API.
 */
public class FontsResponse extends BaseResponse {

    /**
     * A missing "fonts" key leaves this empty list in place, not null.
     */
    @SerializedName("fonts")
    private List<FontEntry> fonts = new ArrayList<>();

    public List<FontEntry> getFonts() {
        return fonts;
    }
}
