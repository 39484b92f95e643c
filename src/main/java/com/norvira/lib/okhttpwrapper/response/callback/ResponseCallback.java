/*
 * Receives the outcome of one asynchronous request: a status plus a typed result on success, or
 * only a status on failure.
 */
package com.norvira.lib.okhttpwrapper.response.callback;

import com.norvira.lib.okhttpwrapper.response.ResponseStatus;

public interface ResponseCallback<T> {

    void onSuccess(ResponseStatus status, T Response);
    void onFailure(ResponseStatus status);

}
