/*
 * Checked exception pairing an OkHttp response with the throwable behind a network failure. The
 * throwable must be non-null, because the constructor copies its message.
 */
package io.casper.android.net.error;

import com.squareup.okhttp.Response;

public class NetworkException extends Exception {

    private Response mResponse;
    private Throwable mThrowable;

    public NetworkException(Response response, Throwable throwable) {
        super(throwable.getMessage());
        mResponse = response;
        mThrowable = throwable;
    }

    public Response getResponse() {
        return mResponse;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

}
