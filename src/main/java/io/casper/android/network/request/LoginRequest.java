package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.auth.LoginResponse;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Logs in to the messaging service with username and password, and the Google token when the
 * sign-in step gave one.
 */
public class LoginRequest extends HttpRequest<LoginResponse> {

    public LoginRequest(Context context, String username, String password, String googleToken) {
        super(context);
        mParams.put("username", username);
        mParams.put("password", password);
        if (googleToken != null) {
            mParams.put("google_token", googleToken);
        }
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/login");
    }

    @Override
    protected ResponseParser<LoginResponse> getResponseParser() {
        return new JsonResponseParser<LoginResponse>(mContext, LoginResponse.class);
    }
}
