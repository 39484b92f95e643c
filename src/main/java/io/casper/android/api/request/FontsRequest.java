package io.casper.android.api.request;

import android.content.Context;

import io.casper.android.api.response2.FontsResponse;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches the list of downloadable fonts from the app's own API.
 */
public class FontsRequest extends HttpRequest<FontsResponse> {

    public FontsRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return getApiUrl("/api/fonts");
    }

    @Override
    protected String getMethod() {
        // A GET without parameters, like ConfigRequest; a missing "fonts" key still parses to an
        // empty list.
        return "GET";
    }

    @Override
    protected ResponseParser<FontsResponse> getResponseParser() {
        return new JsonResponseParser<FontsResponse>(mContext, FontsResponse.class);
    }
}
