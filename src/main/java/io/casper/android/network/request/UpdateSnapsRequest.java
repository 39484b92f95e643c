package io.casper.android.network.request;

import android.content.Context;

import io.casper.android.api.model.Snap;
import io.casper.android.manager.AccountStore;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.EmptyResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Marks a received snap as viewed, optionally also replayed or screenshotted, so the sender sees
 * it.
 */
public class UpdateSnapsRequest extends HttpRequest<Void> {

    public UpdateSnapsRequest(Context context, SnapPayload payload) {
        super(context);
        addAccount(new AccountStore(mContext).getActiveAccount());
        // The payload's private fields are readable here because SnapPayload is nested in this
        // class.
        mParams.put("snap_id", payload.mSnap.getSnapId());
        // The flags are sent as "true" or "false"; one never set through the payload goes as
        // "false".
        mParams.put("replayed", String.valueOf(payload.mReplayed));
        mParams.put("screenshot", String.valueOf(payload.mScreenshot));
    }

    @Override
    public String getUrl() {
        return getMessagingUrl("/messaging/update_snaps");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResponseParser<Void> getResponseParser() {
        return new EmptyResponseParser();
    }

    /**
     * What to mark on one snap; viewed is always marked.
     */
    public static class SnapPayload {

        /**
         * A payload built only from the snap reports viewed, not replayed and not screenshotted.
         */
        private Snap mSnap;
        private boolean mReplayed;
        private boolean mScreenshot;

        public SnapPayload(Snap snap) {
            mSnap = snap;
        }

        /**
         * This returns the same payload, so calls can be chained after the constructor.
         */
        public SnapPayload withReplayed(boolean replayed) {
            mReplayed = replayed;
            return this;
        }

        public SnapPayload withScreenshot(boolean screenshot) {
            mScreenshot = screenshot;
            return this;
        }
    }
}
