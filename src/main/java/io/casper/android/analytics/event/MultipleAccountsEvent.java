package io.casper.android.analytics.event;

import android.content.Context;

/**
 * An account was switched to or added.
 */
public class MultipleAccountsEvent extends AnalyticsEvent {

    public MultipleAccountsEvent(Context context) {
        super(context, "Multiple Accounts");
    }

    /**
     * Only the action is set; a later call replaces the earlier value.
     */
    public MultipleAccountsEvent setAccountAction(String action) {
        mAction = action;
        return this;
    }

}
