package io.casper.android.network.request;

import android.content.Context;

import com.norvira.lib.okhttpwrapper.part.FilePart;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.network.request.media.payload.MediaUpload;

/**
 * Uploads the active account's media file under its media id, before it is sent; the answer has no
 * body.
 */
public class MediaUploadRequest extends HttpRequest<Void> {

    public MediaUploadRequest(Context context, MediaUpload media) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("media_id", media.getMediaId());
        mParams.put("type", String.valueOf(media.getType()));
        mParams.put("zipped", String.valueOf(media.isZipped()));
        addFile("data", new FilePart(media.isZipped() ? "application/zip" : "application/octet-stream", media.getFile()));
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/upload");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
