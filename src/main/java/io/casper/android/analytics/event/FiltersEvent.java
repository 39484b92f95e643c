package io.casper.android.analytics.event;

import android.content.Context;

/**
 * A filter was chosen in the editor.
 */
public class FiltersEvent extends AnalyticsEvent {

    public FiltersEvent(Context context) {
        super(context, "Filters");
    }

    /**
     * The filter name becomes the event's action; no label is set.
     */
    public FiltersEvent setFilter(String filter) {
        mAction = filter;
        return this;
    }

}
