package io.casper.android.analytics.event;

import android.content.Context;

/**
 * A snap was sent or failed to send; the action is the media type, the label the result.
 */
public class SendSnapEvent extends AnalyticsEvent {

    public SendSnapEvent(Context context) {
        super(context, "Send Snap");
    }

    /**
     * The media type goes in the action; setSendLabel carries the result separately.
     */
    public SendSnapEvent setSendAction(String action) {
        mAction = action;
        return this;
    }

    public SendSnapEvent setSendLabel(String label) {
        mLabel = label;
        return this;
    }

}
