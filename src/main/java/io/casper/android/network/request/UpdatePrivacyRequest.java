package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Sets who can send the active account snaps: "0" everyone, "1" friends only.
 */
public class UpdatePrivacyRequest extends HttpRequest<Void> {

    /**
     * The value is sent as given, so callers must pass "0" or "1" as text.
     */
    public UpdatePrivacyRequest(Context context, String privacy) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        // The value is put under the same "privacy" key as StoryPrivacyRequest, but it is sent to
        // a different endpoint.
        mParams.put("privacy", privacy);
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/privacy");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
