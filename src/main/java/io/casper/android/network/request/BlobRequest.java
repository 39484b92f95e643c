package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Snap;
import io.casper.android.manager.AccountStore;
import io.casper.android.media.files.MediaFileHolder;
import io.casper.android.media.response.SnapBlobResponseParser;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.ResponseParser;

/**
 * Downloads a received snap's media into the cache; zipped snaps are split into media and overlay
 * by SnapBlobResponseParser. Only a 2xx body is parsed, so an error body never becomes media.
 */
public class BlobRequest extends HttpRequest<MediaFileHolder> {

    private Snap mSnap;

    public BlobRequest(Context context, Snap snap) {
        super(context);
        mSnap = snap;
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("snap_id", snap.getSnapId());
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/blob");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<MediaFileHolder> getResponseParser() {
        return new SnapBlobResponseParser(mContext, mSnap);
    }
}
