/*
 * Holds the fields of an image-creation reply, and the object itself serves as its payload.
 */
package com.jalvizo.imoji.sdk.networking.responses;

public class CreateImojiResponse extends BasicResponse<CreateImojiResponse> {

	public String originalImageUrl;
	public String fullImageUrl;
	public String thumbImageUrl;
	public int fullImageResizeHeight;
	public int fullImageResizeWidth;
	public int resizeHeight;
	public int resizeWidth;
	public String imojiId;

	@Override
	public CreateImojiResponse getPayload() {
		// Returns itself, so callers read the public fields directly.
		return this;
	}

}
