package io.casper.android.analytics.event;

import android.content.Context;

/**
 * An Imoji sticker was used in the editor.
 */
public class ImojiEvent extends AnalyticsEvent {

    public ImojiEvent(Context context) {
        super(context, "Imoji");
    }

    /**
     * Returns this, so the action and label setters can be chained in one expression.
     */
    public ImojiEvent setImojiAction(String action) {
        mAction = action;
        return this;
    }

    public ImojiEvent setImojiLabel(String label) {
        mLabel = label;
        return this;
    }

}
