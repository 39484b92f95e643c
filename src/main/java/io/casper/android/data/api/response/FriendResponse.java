package io.casper.android.data.api.response;

import io.casper.android.api.response2.BaseResponse;

/**
 * Answer to a friend action: whether the server did it, and a message to show either way.
 */
public class FriendResponse extends BaseResponse {

    /**
     * Another name for the base class's isSuccess().
     */
    public boolean isSuccessful() {
        return isSuccess();
    }
}
