package io.casper.android.manager;

import android.content.Context;

import io.casper.android.api.config.AppConfig;
import io.casper.android.api.config.ChatConfig;
import io.casper.android.api.config.version.VersionInfo;
import io.casper.android.api.model.GatewayConfig;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Keeps the messaging service's {@link AppConfig} (as JSON) and the chat gateway details, and
 * reads the values the app uses from them.
 */
public class SnapchatManager extends PreferenceStore {

    private static final String PREFERENCE_APP_CONFIG           = "pref_snapchat_app_config";
    private static final String PREFERENCE_GATEWAY_INFO         = "pref_snapchat_gateway_info";

    /**
     * JPEG quality used until a config gives one.
     */
    private static final int DEFAULT_IMAGE_QUALITY = 90;

    public SnapchatManager(Context context) {
        super(context);
    }

    /**
     * @return the stored config, or null before any config was stored.
     */
    public AppConfig getAppConfig() {
        // The JSON is parsed on every call, so each getter below sees the config stored last.
        String json = getString(PREFERENCE_APP_CONFIG, null);
        if (json == null) {
            return null;
        }
        return (AppConfig) mJsonSerializer.fromJson(json, AppConfig.class, true);
    }

    public void setAppConfig(AppConfig appConfig) {
        setString(PREFERENCE_APP_CONFIG, appConfig == null ? null : mJsonSerializer.toJson(appConfig));
    }

    /**
     * Stores the chat gateway details that the messaging service hands out.
     */
    public void setMessagingGatewayInfo(GatewayConfig gatewayConfig) {
        setString(PREFERENCE_GATEWAY_INFO, gatewayConfig == null ? null : mJsonSerializer.toJson(gatewayConfig));
    }

    /**
     * @return the chat gateway details, or null when none were handed out.
     */
    public GatewayConfig getMessagingGatewayInfo() {
        String json = getString(PREFERENCE_GATEWAY_INFO, null);
        if (json == null) {
            return null;
        }
        return (GatewayConfig) mJsonSerializer.fromJson(json, GatewayConfig.class, true);
    }

    /**
     * A missing or zero limit would stop every download, so the limit is at least 1.
     */
    public int getMaxSimultaneousDownloadsSnaps() {
        AppConfig appConfig = getAppConfig();
        // A negative limit is raised to 1 as well.
        return Math.max(1, appConfig == null ? 1 : appConfig.getMaxSimultaneousDownloadsSnaps());
    }

    /**
     * A missing or zero limit would stop every download, so the limit is at least 1.
     */
    public int getMaxSimultaneousDownloadsStories() {
        AppConfig appConfig = getAppConfig();
        return Math.max(1, appConfig == null ? 1 : appConfig.getMaxSimultaneousDownloadsStories());
    }

    /**
     * @return the JPEG quality (1-100) for exported snaps; the default when the config has none.
     */
    public int getImageQuality() {
        AppConfig appConfig = getAppConfig();
        int quality = appConfig == null ? 0 : appConfig.getPhotoSnapCompression();
        // A quality of 0 or 101 gives 90; 75 stays 75.
        return (quality < 1 || quality > 100) ? DEFAULT_IMAGE_QUALITY : quality;
    }

    public boolean isChatSessionPingEnabled() {
        ChatConfig chatConfig = getChatConfig();
        // false when there is no config or no chat part.
        return chatConfig != null && chatConfig.isSessionPingEnabled();
    }

    public String getChatConnectVersion() {
        VersionInfo connect = getChatConnect();
        // Like the two getters below, null when the config, its chat part or the connect info is
        // missing.
        return connect == null ? null : connect.getVersion();
    }

    public String getChatConnectPlatform() {
        VersionInfo connect = getChatConnect();
        return connect == null ? null : connect.getPlatform();
    }

    public String getChatConnectAppVersion() {
        VersionInfo connect = getChatConnect();
        return connect == null ? null : connect.getAppVersion();
    }

    /**
     * @return the messaging service version the login uses, or null.
     */
    public String getVersion() {
        AppConfig appConfig = getAppConfig();
        if (appConfig == null || appConfig.getLogin() == null) {
            return null;
        }
        return appConfig.getLogin().getSnapchatVersion();
    }

    /**
     * @return the config's version text, shown under the app version; null when there is none.
     */
    public String getLastLogged() {
        AppConfig appConfig = getAppConfig();
        return appConfig == null ? null : appConfig.getVersionText();
    }

    private ChatConfig getChatConfig() {
        AppConfig appConfig = getAppConfig();
        return appConfig == null ? null : appConfig.getChat();
    }

    private VersionInfo getChatConnect() {
        ChatConfig chatConfig = getChatConfig();
        return chatConfig == null ? null : chatConfig.getConnect();
    }

}
