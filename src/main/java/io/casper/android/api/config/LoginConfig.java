/*
 * Login settings nested in AppConfig: two boolean request flags, a mode string and a
 * snapchat_version string, mapped by Gson from their snake_case keys and returned unchanged.
 * Nothing here limits which mode values are accepted.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

public class LoginConfig {

    @SerializedName("google_auth_request")
    private boolean googleAuthRequest;

    @SerializedName("mode")
    private String mode;

    @SerializedName("client_auth_request")
    private boolean clientAuthRequest;

    @SerializedName("snapchat_version")
    private String snapchatVersion;

    public boolean isClientAuthRequest() {
        return clientAuthRequest;
    }

    public boolean isGoogleAuthRequest() {
        return googleAuthRequest;
    }

    public String getSnapchatVersion() {
        return snapchatVersion;
    }

    public String getMode() {
        return mode;
    }

}
