package com.jalvizo.imoji.sdk.networking.responses;

import com.jalvizo.imoji.sdk.ImojiCategory;

import java.util.List;

/**
 * The payload is the list of categories.
 */
public class ImojiCategoriesResponse extends BasicResponse<List<ImojiCategory>> {

	public List<ImojiCategory> categories;

	@Override
	public List<ImojiCategory> getPayload() {
		// Null when the answer has no "categories" field.
		return categories;
	}

}
