package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.data.api.model.ConversationsResponse;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches a page of the active account's conversations, with its friends, the users who added it,
 * bests and recents.
 */
public class ConversationsRequest extends HttpRequest<ConversationsResponse> {

    public ConversationsRequest(Context context) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
    }

    /**
     * @param iterToken the token of the page after the last one loaded
     */
    public ConversationsRequest(Context context, String iterToken) {
        this(context);
        mParams.put("iter_token", iterToken);
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/conversations");
    }

    @Override
    protected ResponseParser<ConversationsResponse> getResponseParser() {
        return new JsonResponseParser<>(mContext, ConversationsResponse.class);
    }
}
