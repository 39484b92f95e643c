package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.api.model.Thumbnail;
import io.casper.android.manager.AccountStore;
import io.casper.android.media.response.LiveStoryThumbnailResponseParser;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches the plain thumbnail a friend's story list names by URL into the story's thumbnail file,
 * with the active account when the thumbnail needs auth.
 */
public class LiveStoryThumbnailRequest extends HttpRequest<Boolean> {

    private Story mStory;
    private Thumbnail mThumbnail;

    public LiveStoryThumbnailRequest(Context context, Story story, Thumbnail thumbnail) {
        super(context);
        mStory = story;
        mThumbnail = thumbnail;
        if (thumbnail.isNeedsAuth()) {
            addAccount(new AccountStore(mContext).getActiveAccount());
        }
    }

    @Override
    public String getUrl() {
        return mThumbnail.getUrl();
    }

    @Override
    protected String getMethod() {
        return "GET";
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Boolean> getResponseParser() {
        return new LiveStoryThumbnailResponseParser(mContext, mStory);
    }
}
