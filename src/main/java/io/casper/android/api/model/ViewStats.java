/*
 * Counts of views and screenshots for a story, kept as ints that read 0 when the JSON omits them.
 */
package io.casper.android.api.model;

import com.google.gson.annotations.SerializedName;

public class ViewStats {

    @SerializedName("view_count")
    private int view_count;

    @SerializedName("screenshot_count")
    private int screenshot_count;

    public int getViewCount() {
        return view_count;
    }

    public int getScreenshotCount() {
        return screenshot_count;
    }
}
