package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.manager.AccountStore;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.media.response.AuthStoryBlobResponseParser;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.ResponseParser;

/**
 * Downloads a story's encrypted media into the cache; AuthStoryBlobResponseParser decrypts it with
 * the key and iv the story carries and splits a zipped story into media and overlay.
 */
public class StoryAuthBlobRequest extends HttpRequest<MediaFileHolder> {

    private Story mStory;

    /**
     * The story is kept because the response parser needs the key and iv it carries for
     * decryption.
     */
    public StoryAuthBlobRequest(Context context, Story story) {
        super(context);
        mStory = story;
        addAccount(new AccountStore(mContext).getActiveAccount());
        // The story is named only by its id; the request is sent with the active account.
        mParams.put("story_id", story.getStoryId());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/story_blob");
    }

    /**
     * A new parser is made for each call, so each download decrypts with the key of this request's
     * story.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<MediaFileHolder> getResponseParser() {
        return new AuthStoryBlobResponseParser(mContext, mStory);
    }
}
