/*
 * Reads the "app_id" and "account_id" strings from JSON and returns them unchanged through its two
 * getters.
 */
package io.casper.android.config.identifiers;

import com.google.gson.annotations.SerializedName;

public class StartAppIdentifiers {

    @SerializedName("app_id")
    private String appID;

    @SerializedName("account_id")
    private String accountID;

    public String getAccountId() {
        return accountID;
    }

    public String getAppId() {
        return appID;
    }

}
