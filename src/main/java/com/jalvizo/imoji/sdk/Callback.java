package com.jalvizo.imoji.sdk;

/**
 * The result of an ImojiApi call, always delivered on the UI thread: the payload on success, a
 * {@link Status} string on failure.
 */
public interface Callback<T, E> {

    /**
     * Called on the UI thread with the answer's payload, which is null when the answer lacked that
     * field.
     */
    void onSuccess(T result);

    void onFailure(E result);
}
