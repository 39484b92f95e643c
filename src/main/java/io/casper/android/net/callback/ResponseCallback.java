package io.casper.android.net.callback;

import com.squareup.okhttp.Response;

/**
 * Callback pair for requests; the response is passed to both methods along with the result or the
 * error.
 */
public interface ResponseCallback<T> {

    void onSuccess(Response response, T data);

    void onFailure(Response response, Throwable t);

}
