package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Clears every conversation of the active account; the caller reads only the status code (200 =
 * done).
 */
public class ClearFeedRequest extends HttpRequest<Void> {

    public ClearFeedRequest(Context context) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/clear_feed");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
