package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Friend;
import io.casper.android.data.api.response.FriendResponse;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * One action of the active account on another user: add (or accept), delete, block, unblock, or
 * a new display name. The action is chosen by the call made before executing.
 */
public class FriendRequest extends HttpRequest<FriendResponse> {

    private String mAddSource;

    /**
     * Adds by typed username.
     */
    public FriendRequest(Context context, String username) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("friend", username);
        mAddSource = Friend.ADDED_BY_USERNAME;
    }

    /**
     * Acts on a listed friend; adding one is accepting the request it sent.
     */
    public FriendRequest(Context context, Friend friend) {
        this(context, friend.getName());
        mAddSource = Friend.ADDED_BY_ADDED_ME_BACK;
    }

    public FriendRequest addFriend() {
        mParams.put("action", "add");
        mParams.put("added_by", mAddSource);
        return this;
    }

    public FriendRequest deleteFriend() {
        mParams.put("action", "delete");
        return this;
    }

    public FriendRequest blockFriend() {
        mParams.put("action", "block");
        return this;
    }

    public FriendRequest unblockFriend() {
        mParams.put("action", "unblock");
        return this;
    }

    public FriendRequest withDisplay(String display) {
        mParams.put("action", "display");
        mParams.put("display", display);
        return this;
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/friend");
    }

    @Override
    protected ResponseParser<FriendResponse> getResponseParser() {
        return new JsonResponseParser<>(mContext, FriendResponse.class);
    }
}
