package io.casper.android.analytics.event;

import android.content.Context;

/**
 * One analytics event: a category with an action and a label, which
 * {@link io.casper.android.manager.AnalyticsManager#sendEvent(AnalyticsEvent)} sends.
 */
public abstract class AnalyticsEvent {

    /**
     * Kept for subclasses; the base class does not read it.
     */
    protected Context mContext;

    protected String mCategory;
    /**
     * These stay null until a subclass sets them.
     */
    protected String mAction;
    protected String mLabel;

    public AnalyticsEvent(Context context, String category) {
        mContext = context;
        mCategory = category;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getAction() {
        return mAction;
    }

    public String getLabel() {
        return mLabel;
    }

}
