/*
 * Holds a "server" string and a "private_server" string from the "api" section, and each is null
 * if its key is missing.
 */
package io.casper.android.config.routing.endpoints;

import com.google.gson.annotations.SerializedName;

public class CasperServers {

    @SerializedName("server")
    private String server;

    @SerializedName("private_server")
    private String privateServer;

    public String getServer() {
        return server;
    }

    public String getPrivateServer() {
        return privateServer;
    }

}
