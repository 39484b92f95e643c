/*
 * Acknowledgement reply whose payload is just the inherited status string.
 */
package com.jalvizo.imoji.sdk.networking.responses;

public class ImojiAckResponse extends BasicResponse<String> {

	@Override
	public String getPayload() {
		return status;
	}

}
