// Stand-in for the servers that can't be had here: part of the loopback StandInServer (README, "Stand-ins").
package io.casper.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the servers that can't be had here: the answer a route gives.
 */
public class Reply {

    private final int mCode;
    private final String mContentType;
    private final byte[] mData;

    private Reply(int code, String contentType, byte[] data) {
        mCode = code;
        mContentType = contentType;
        mData = data;
    }

    /** 200 with the Gson form of the object. */
    public static Reply json(Object gsonSerializable) {
        return new Reply(200, "application/json; charset=utf-8",
                new Gson().toJson(gsonSerializable).getBytes(StandardCharsets.UTF_8));
    }

    /** The code with the message as a plain text body. */
    public static Reply status(int code, String message) {
        return new Reply(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with the bytes as they are. */
    public static Reply bytes(String contentType, byte[] data) {
        return new Reply(200, contentType, data);
    }

    void send(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", mContentType);
        exchange.sendResponseHeaders(mCode, mData.length == 0 ? -1 : mData.length);
        if (mData.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(mData);
            out.close();
        }
    }

    @Override
    public String toString() {
        return "HTTP " + mCode;
    }

}
