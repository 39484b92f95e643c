/*
 * Carries a payload string and a key, and getPayload returns the object itself.
 */
package com.jalvizo.imoji.sdk.networking.responses;

public class ExternalOauthPayloadResponse extends BasicResponse<ExternalOauthPayloadResponse> {

	public String payload;
	public String base64Key;

	@Override
	public ExternalOauthPayloadResponse getPayload() {
		return this;
	}

}
