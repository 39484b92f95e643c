package io.casper.android.analytics.event;

import android.content.Context;
import android.content.Intent;

/**
 * The app was started; the action is the intent's action and the label its MIME type.
 */
public class AppLaunchEvent extends AnalyticsEvent {

    public AppLaunchEvent(Context context) {
        super(context, "App Launch");
    }

    public AppLaunchEvent fromIntent(Intent intent) {
        // Either value may be null, for example for an intent without a MIME type.
        mAction = intent.getAction();
        mLabel = intent.getType();
        // Returns this, so it can be chained onto the constructor.
        return this;
    }

}
