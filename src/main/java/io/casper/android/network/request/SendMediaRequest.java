package io.casper.android.network.request;

import android.content.Context;

import com.norvira.lib.okhttpwrapper.part.FilePart;

import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;
import io.casper.android.network.request.media.payload.SendMediaPayload;
import io.casper.android.util.JsonSerializer;

/**
 * Sends media the active account uploaded to its recipients and, if asked, to its story; the
 * recipient lists go as JSON arrays. The answer has no body.
 */
public class SendMediaRequest extends HttpRequest<Void> {

    public SendMediaRequest(Context context, SendMediaPayload payload) {
        super(context);
        JsonSerializer jsonSerializer = new JsonSerializer();
        addAccount(new AccountStore(mContext).getActiveAccount());
        mParams.put("media_id", payload.getMediaId());
        mParams.put("time", payload.getTime());
        mParams.put("recipients", jsonSerializer.toJson(payload.getRecipients()));
        mParams.put("recipient_ids", jsonSerializer.toJson(payload.getRecipientIds()));
        mParams.put("post_to_story", String.valueOf(payload.isPostToStory()));
        mParams.put("type", String.valueOf(payload.getType()));
        mParams.put("retried", String.valueOf(payload.isRetried()));
        if (payload.getThumbnail() != null) {
            addFile("thumbnail", new FilePart("image/jpeg", payload.getThumbnail()));
        }
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/send");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }
}
