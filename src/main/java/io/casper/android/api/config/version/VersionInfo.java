/*
 * Version details used as ChatConfig's connect block: version, platform and appVersion strings.
 * Unlike the snake_case keys elsewhere, appVersion must appear in camelCase exactly as written.
 */
package io.casper.android.api.config.version;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {

    @SerializedName("version")
    private String version;

    @SerializedName("platform")
    private String platform;

    @SerializedName("appVersion")
    private String appVersion;

    public String getVersion() {
        return version;
    }

    public String getPlatform() {
        return platform;
    }

    public String getAppVersion() {
        return appVersion;
    }

}
