package io.casper.android.net.http.callback;

import io.casper.android.net.callback.ResponseCallback;

/**
 * The request callback under the name the request base's callers import.
 */
public interface HttpCallback<T> extends ResponseCallback<T> {
}
