package io.casper.android.manager;

import android.content.Context;

import com.jalvizo.imoji.sdk.ImojiApi;

import io.casper.android.config.api.ApiCredentials;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Keeps the Imoji sticker API credentials of {@link ApiCredentials}.
 */
public class ImojiManager extends PreferenceStore {

    private static final String PREFERENCE_IMOJI_CLIENT_ID  = "pref_imoji_client_id";
    private static final String PREFERENCE_IMOJI_TOKEN      = "pref_imoji_token";

    public ImojiManager(Context context) {
        super(context);
    }

    public void applyApiCredentials(ApiCredentials credentials) {
        // The credentials are stored first and then handed to the SDK, so the getters return the
        // values the SDK was set up with.
        setString(PREFERENCE_IMOJI_CLIENT_ID, credentials.getApiClientId());
        setString(PREFERENCE_IMOJI_TOKEN, credentials.getApiToken());
        ImojiApi.init(mContext, credentials.getApiClientId(), credentials.getApiToken());
    }

    public String getImojiClientId() {
        return getString(PREFERENCE_IMOJI_CLIENT_ID, null);
    }

    public String getImojiToken() {
        return getString(PREFERENCE_IMOJI_TOKEN, null);
    }

}
