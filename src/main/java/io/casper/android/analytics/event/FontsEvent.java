package io.casper.android.analytics.event;

import android.content.Context;

/**
 * A font was downloaded or selected; the action is the font name.
 */
public class FontsEvent extends AnalyticsEvent {

    public FontsEvent(Context context) {
        super(context, "Fonts");
    }

    /**
     * Each setter returns this, so calls can be chained after the constructor.
     */
    public FontsEvent setFontAction(String action) {
        mAction = action;
        return this;
    }

    public FontsEvent setFontLabel(String label) {
        mLabel = label;
        return this;
    }

}
