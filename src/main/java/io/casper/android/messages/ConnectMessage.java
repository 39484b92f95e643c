/*
 * Builds the "connect" message that opens a chat session, carrying a username and a signed gateway
 * auth token along with client platform and version details. Each field maps to a JSON key through
 * SerializedName, while the type and random id come from Message. Platform and version start null
 * and must be set through their setters before serialization if they are to carry values.
 */
package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

import io.casper.android.session.SnapchatConstants;
import io.casper.android.api.model.SignedPayload;

public class ConnectMessage extends Message {
    public static final String TYPE = "connect";

    @SerializedName("platform")
    private String platform;

    @SerializedName("version")
    private String version;

    @SerializedName("appVersion")
    private String appVersion = SnapchatConstants.APP_VERSION;

    @SerializedName("username")
    private String username;

    @SerializedName("auth")
    private SignedPayload gatewayAuthToken;

    /**
     * Both values are required up front, unlike the optional client details.
     */
    public ConnectMessage(String username, SignedPayload gatewayAuthToken) {
        super(TYPE);
        this.username = username;
        this.gatewayAuthToken = gatewayAuthToken;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String toString() {
        return "ConnectMessage{" +
                "username='" + username + '\'' +
                ", platform='" + platform + '\'' +
                ", version='" + version + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", auth=" + gatewayAuthToken +
                '}';
    }
}
