package com.jalvizo.imoji.sdk.networking.responses;

import com.jalvizo.imoji.sdk.Imoji;

import java.util.List;

/**
 * The payload is the page of Imojis that matched the search.
 */
public class ImojiSearchResponse extends BasicResponse<List<Imoji>> {

	public List<Imoji> results;

	@Override
	public List<Imoji> getPayload() {
		// Null when the answer has no "results" field.
		return results;
	}

}
