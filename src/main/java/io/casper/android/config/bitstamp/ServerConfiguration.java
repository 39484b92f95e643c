/*
 * Pairs a "server" string with a nested "bitstamp" object, so callers must check getBitstamp for
 * null before reading its flag.
 */
package io.casper.android.config.bitstamp;

import com.google.gson.annotations.SerializedName;

public class ServerConfiguration {

    @SerializedName("server")
    private String server;

    @SerializedName("bitstamp")
    private BitstampConfiguration bitstamp;

    public String getServer() {
        return server;
    }

    public BitstampConfiguration getBitstamp() {
        return bitstamp;
    }

}
