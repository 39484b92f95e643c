package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Ends the active account's session on the messaging service; the answer has no body.
 */
public class LogoutRequest extends HttpRequest<Object> {

    public LogoutRequest(Context context) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/logout");
    }

    @Override
    protected ResponseParser<Object> getResponseParser() {
        return new EmptyResponseParser();
    }
}
