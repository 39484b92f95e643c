package io.casper.android.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The gateway's answer to a connect message: success, or an error type with, for "wrong_server",
 * the address to connect to instead.
 */
public class ConnectResponse extends Message {
    public static final String TYPE = "connect_response";

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_type")
    private String error_type;

    @SerializedName("server_address")
    private ServerAddress server_address;

    /**
     * Private because instances only come from Gson parsing the gateway's frames.
     */
    private ConnectResponse() {
        super(TYPE);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorType() {
        return error_type;
    }

    public ServerAddress getServerAddress() {
        return server_address;
    }

    public static class ServerAddress {
        @SerializedName("host")
        private String host;

        @SerializedName("port")
        private int port;

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }
}
