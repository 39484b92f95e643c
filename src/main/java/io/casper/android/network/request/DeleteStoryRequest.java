package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Deletes one of the active account's own stories. The answer has no body.
 */
public class DeleteStoryRequest extends HttpRequest<Void> {

    public DeleteStoryRequest(Context context, Story story) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("story_id", story.getStoryId());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/delete_story");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
