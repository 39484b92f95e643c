/*
 * Chat settings nested in AppConfig under chat: a session ping flag, plus a connect block whose
 * version, platform and app version strings come from VersionInfo.
 */
package io.casper.android.api.config;

import com.google.gson.annotations.SerializedName;

import io.casper.android.api.config.version.VersionInfo;

public class ChatConfig {

    @SerializedName("session_ping_enabled")
    private boolean sessionPingEnabled;

    @SerializedName("connect")
    private VersionInfo connect;

    public boolean isSessionPingEnabled() {
        return sessionPingEnabled;
    }

    public VersionInfo getConnect() {
        return connect;
    }

}
