package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.api.model.UserStory;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Marks a story as viewed by the active account, optionally also screenshotted, so its poster sees
 * it among the viewers.
 */
public class UpdateStoriesRequest extends HttpRequest<Void> {

    public UpdateStoriesRequest(Context context, StoryPayload payload) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        // The id comes from getId(), which prefers the friend story's flushable id over the
        // story's own id.
        mParams.put("story_id", payload.getId());
        // This is sent as "true" or "false"; "false" unless withScreenshot(true) was called.
        mParams.put("screenshot", String.valueOf(payload.mScreenshot));
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/update_stories");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }

    /**
     * What to mark on one story; viewed is always marked.
     */
    public static class StoryPayload {

        /**
         * mStory must not be null; getId() falls back to its id whenever the friend story gives
         * none.
         */
        private Story mStory;
        private UserStory mFriendStory;
        private boolean mScreenshot;

        public StoryPayload(Story story) {
            mStory = story;
        }

        /**
         * The friend's list entry of the story (may be null); its flushable id is the one reported.
         */
        public StoryPayload withFriendStory(UserStory friendStory) {
            mFriendStory = friendStory;
            return this;
        }

        public StoryPayload withScreenshot(boolean screenshot) {
            mScreenshot = screenshot;
            return this;
        }

        /**
         * A friend story whose flushable id is null counts as absent, so the plain story id is
         * reported.
         */
        private String getId() {
            if (mFriendStory != null && mFriendStory.getFlushableStoryId() != null) {
                return mFriendStory.getFlushableStoryId();
            }
            return mStory.getStoryId();
        }
    }
}
