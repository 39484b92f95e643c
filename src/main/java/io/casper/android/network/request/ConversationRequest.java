package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.data.api.response.ConversationResponse;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches one conversation with its most recent messages.
 */
public class ConversationRequest extends HttpRequest<ConversationResponse> {

    public ConversationRequest(Context context, String conversationId) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("conversation_id", conversationId);
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/conversation");
    }

    @Override
    protected ResponseParser<ConversationResponse> getResponseParser() {
        return new JsonResponseParser<>(mContext, ConversationResponse.class);
    }
}
