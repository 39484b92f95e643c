package io.casper.android.auth.ios.model.settings;

import java.util.Map;

import io.casper.android.database.base.DatabaseRecord;

/**
 * A cached request endpoint set for one user: the headers and params to send to the endpoint,
 * how long they may be kept and until when.
 */
public class EndpointConfig extends DatabaseRecord {

    private String mEndpoint;
    private long mCacheMillis;
    /**
     * Nothing here ties this timestamp to mCacheMillis; whoever sets one has to keep the other
     * consistent.
     */
    private long mCacheUntilTimestamp;
    private String mUsername;
    /**
     * The maps are stored and returned as given, not copied, so changing a returned map changes
     * this record.
     */
    private Map<String, String> mHeaders;
    private Map<String, String> mParams;

    public String getEndpoint() {
        return mEndpoint;
    }

    public void setEndpoint(String endpoint) {
        mEndpoint = endpoint;
    }

    public long getCacheMillis() {
        return mCacheMillis;
    }

    public void setCacheMillis(long cacheMillis) {
        mCacheMillis = cacheMillis;
    }

    public long getCacheUntilTimestamp() {
        return mCacheUntilTimestamp;
    }

    public void setCacheUntilTimestamp(long cacheUntilTimestamp) {
        mCacheUntilTimestamp = cacheUntilTimestamp;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Map<String, String> getParams() {
        return mParams;
    }

    public void setParams(Map<String, String> params) {
        mParams = params;
    }
}
