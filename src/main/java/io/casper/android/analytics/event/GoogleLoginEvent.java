package io.casper.android.analytics.event;

import android.content.Context;

/**
 * The result of a Google sign-in.
 */
public class GoogleLoginEvent extends AnalyticsEvent {

    public GoogleLoginEvent(Context context) {
        super(context, "Google Login");
    }

    /**
     * The result string is sent as the action; no label is set.
     */
    public GoogleLoginEvent setResult(String result) {
        mAction = result;
        return this;
    }

}
