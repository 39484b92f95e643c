package io.casper.android.api.request;

import android.content.Context;

import io.casper.android.api.response2.ConfigUpdatesResponse;
import io.casper.android.manager.AppSettings;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Fetches the list of app versions (beta ones too when the beta setting is on) with a fresh config.
 */
public class UpdatesRequest extends HttpRequest<ConfigUpdatesResponse> {

    public UpdatesRequest(Context context) {
        super(context);
        // The setting is read once, when the request is built; String.valueOf sends it as "true"
        // or "false".
        mParams.put("beta", String.valueOf(new AppSettings(mContext).isUpdatesBeta()));
    }

    @Override
    public String getUrl() {
        return getApiUrl("/api/updates");
    }

    @Override
    protected ResponseParser<ConfigUpdatesResponse> getResponseParser() {
        return new JsonResponseParser<ConfigUpdatesResponse>(mContext, ConfigUpdatesResponse.class);
    }
}
