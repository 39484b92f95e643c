/*
 * Token reply with its fields kept in snake_case, and getPayload returns the object itself.
 */
package com.jalvizo.imoji.sdk.networking.responses;

public class GetAuthTokenResponse extends BasicResponse<GetAuthTokenResponse> {

	public String token_type;
	public String access_token;
	public String refresh_token;
	public long expires_in;

	@Override
	public GetAuthTokenResponse getPayload() {
		return this;
	}

}
