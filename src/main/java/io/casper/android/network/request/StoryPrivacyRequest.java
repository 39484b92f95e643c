package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.util.JsonSerializer;

import java.util.ArrayList;

/**
 * Sets who can view the active account's stories: "EVERYONE", "FRIENDS", or "CUSTOM" with the
 * friends chosen in FriendChooserActivity, who are blocked from them.
 */
public class StoryPrivacyRequest extends HttpRequest<Void> {

    /**
     * This form is for "EVERYONE" and "FRIENDS", which need no list; with it, no "blocked"
     * parameter is sent at all.
     */
    public StoryPrivacyRequest(Context context, String privacy) {
        this(context, privacy, null);
    }

    public StoryPrivacyRequest(Context context, String privacy, ArrayList<String> usernames) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("privacy", privacy);
        // A null list leaves "blocked" out. An empty list is still sent, as a JSON array with no
        // names.
        if (usernames != null) {
            // The usernames go as one JSON array text, in list order, e.g. ["a","b"].
            mParams.put("blocked", new JsonSerializer().toJson(usernames));
        }
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/story_privacy");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
