package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.media.response.StoryThumbnailResponseParser;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches the encrypted thumbnail of a story that needs no auth and decrypts it into the cache.
 */
public class StoryThumbnailRequest extends HttpRequest<Boolean> {

    /**
     * The story is kept for the parser, which needs it to decrypt the thumbnail and to name its
     * cache file.
     */
    private Story mStory;

    public StoryThumbnailRequest(Context context, Story story) {
        super(context);
        mStory = story;
        // No account is added here; the subclass StoryThumbnailsRequest adds one.
        mParams.put("story_id", story.getStoryId());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/story_thumbnail");
    }

    /**
     * This is a GET because no account is sent; StoryThumbnailsRequest posts instead.
     */
    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Boolean> getResponseParser() {
        return new StoryThumbnailResponseParser(mContext, mStory);
    }
}
