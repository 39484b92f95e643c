package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Story;
import io.casper.android.manager.AccountStore;

/**
 * The thumbnail of a story that needs auth: the same fetch as StoryThumbnailRequest, posted with
 * the active account.
 */
public class StoryThumbnailsRequest extends StoryThumbnailRequest {

    /**
     * This adds the active account to the story_id that the parent already set.
     */
    public StoryThumbnailsRequest(Context context, Story story) {
        super(context, story);
        addAccount(new AccountStore(mContext).getActiveAccount());
    }

    /**
     * The request carries account parameters, so the parent's GET is replaced with a POST.
     */
    @Override
    protected String getMethod() {
        return "POST";
    }
}
