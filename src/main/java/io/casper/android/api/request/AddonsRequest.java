package io.casper.android.api.request;

import android.content.Context;

import io.casper.android.api.response2.AddonsResponse;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Asks the app's API which add-ons the user has purchased.
 */
public class AddonsRequest extends HttpRequest<AddonsResponse> {

    public AddonsRequest(Context context, String username) {
        super(context);
        // The username is the only parameter, and the method is HttpRequest's default, since
        // getMethod is not overridden here.
        mParams.put("username", username);
    }

    @Override
    public String getUrl() {
        return getApiUrl("/api/addons");
    }

    @Override
    protected ResponseParser<AddonsResponse> getResponseParser() {
        return new JsonResponseParser<AddonsResponse>(mContext, AddonsResponse.class);
    }
}
