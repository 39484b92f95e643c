/*
 * Wraps a ResponseCallback so that success and failure results reach it on the Android main thread
 * rather than the calling thread. Each call posts a Runnable to a Handler bound to the main
 * Looper, and the callback runs later, in post order.
 */
package com.norvira.lib.okhttpwrapper.handler;

import android.os.Handler;
import android.os.Looper;

import com.norvira.lib.okhttpwrapper.response.ResponseStatus;
import com.norvira.lib.okhttpwrapper.response.callback.ResponseCallback;

public class UIResponseHandler<T> {

	/**
	 * May be null, in which case both methods do nothing and the result is dropped.
	 */
	private ResponseCallback<T> mResponseCallback;

	public UIResponseHandler(ResponseCallback<T> responseCallback) {
		mResponseCallback = responseCallback;
	}
	
	public void onSuccess(final ResponseStatus responseStatus, final T responseData) {
		// run callback on UI Thread
		if(mResponseCallback != null) {
			// The Runnable captures the final parameters, so it can run after this method has
			// returned.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mResponseCallback.onSuccess(responseStatus, responseData);
				}
			});
		}
	}

	public void onFailure(final ResponseStatus responseStatus) {
		// run callback on UI Thread
		if(mResponseCallback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					mResponseCallback.onFailure(responseStatus);
				}
			});
		}
	}

}
