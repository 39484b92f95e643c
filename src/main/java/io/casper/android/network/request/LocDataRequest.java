package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.manager.AccountStore;
import io.casper.android.manager.LocationPreferences;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.snapchat.api.response.LocDataResponse;

/**
 * Asks for the location data (the geofilters) at the position stored in LocationPreferences.
 */
public class LocDataRequest extends HttpRequest<LocDataResponse> {

    public LocDataRequest(Context context) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        LocationPreferences locationPreferences = new LocationPreferences(mContext);
        mParams.put("lat", locationPreferences.getLatitude());
        mParams.put("long", locationPreferences.getLongitude());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/loc_data");
    }

    @Override
    protected ResponseParser<LocDataResponse> getResponseParser() {
        return new JsonResponseParser<>(mContext, LocDataResponse.class);
    }
}
