package io.casper.android.net;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Holds a URL, body, headers and params, and encode turns them into Gson JSON under the keys url,
 * data, headers and params, then into one Base64 string.
 */
public class RequestPayload {
    @SerializedName("url")
    private String mUrl;
    @SerializedName("data")
    private String mData;
    @SerializedName("headers")
    private Map mHeaders;
    @SerializedName("params")
    private Map mParams;

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public void setHeaders(Map mHeaders) {
        this.mHeaders = mHeaders;
    }

    public void setParams(Map mParams) {
        this.mParams = mParams;
    }

    public String encode() {
        // getBytes uses the platform default charset, which is UTF-8 on Android. Fields left null
        // are omitted from the JSON, because a default Gson skips nulls.
        return Base64.encodeToString(new Gson().toJson(this).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
