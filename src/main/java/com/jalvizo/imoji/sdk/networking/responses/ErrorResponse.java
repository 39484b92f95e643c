/*
 * Error reply whose payload is only the inherited status string.
 */
package com.jalvizo.imoji.sdk.networking.responses;

public class ErrorResponse extends BasicResponse<String> {

	@Override
	public String getPayload() {
		return status;
	}

}
