package io.casper.android.api.request;

import android.content.Context;

import io.casper.android.api.response2.ConfigResponse;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches the app's configuration from the app's own API.
 */
public class ConfigRequest extends HttpRequest<ConfigResponse> {

    public ConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getApiUrl("/api/config");
    }

    @Override
    protected String getMethod() {
        // Overrides the default method; this request adds no parameters, unlike AddonsRequest and
        // UpdatesRequest, which keep the default.
        return "GET";
    }

    @Override
    protected ResponseParser<ConfigResponse> getResponseParser() {
        return new JsonResponseParser<ConfigResponse>(mContext, ConfigResponse.class);
    }

}
