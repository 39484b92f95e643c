package io.casper.android.analytics.event;

import android.content.Context;

/**
 * A link was opened; the action is the link.
 */
public class OpenLinkEvent extends AnalyticsEvent {

    public OpenLinkEvent(Context context) {
        super(context, "Open Link");
    }

    /**
     * The whole link is sent as the action, unchanged.
     */
    public OpenLinkEvent setLink(String link) {
        mAction = link;
        return this;
    }

}
