package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Conversation;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Clears every message of one conversation; the answer has no body the caller reads.
 */
public class ClearConversationRequest extends HttpRequest<Void> {

    public ClearConversationRequest(Context context, Conversation conversation) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("conversation_id", conversation.getId());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/clear_conversation");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
