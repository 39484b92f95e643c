package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.snapchat.api.response.StoriesResponse;

/**
 * Fetches the active account's own stories with their viewers and its friends' stories.
 */
public class StoriesRequest extends HttpRequest<StoriesResponse> {

    public StoriesRequest(Context context) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/stories");
    }

    @Override
    protected ResponseParser<StoriesResponse> getResponseParser() {
        return new JsonResponseParser<>(mContext, StoriesResponse.class);
    }
}
