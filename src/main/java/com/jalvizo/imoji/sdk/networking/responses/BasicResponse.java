package com.jalvizo.imoji.sdk.networking.responses;

import com.jalvizo.imoji.sdk.Status;

/**
 * Base of the Imoji API's answers: a status string ("SUCCESS" when it worked) and the payload the
 * caller wants.
 */
public abstract class BasicResponse<T> {

	public String status;

	public abstract T getPayload();

	public boolean isSuccess() {
		// Comparing from the constant side makes a missing (null) status a failure rather than an
		// exception.
		return Status.SUCCESS.equals(status);
	}

}
