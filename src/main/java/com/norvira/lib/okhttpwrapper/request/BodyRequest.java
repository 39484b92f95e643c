package com.norvira.lib.okhttpwrapper.request;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Map;

/**
 * Posts whatever body was last set, so setBody must be called before executeAsync.
 */
public class BodyRequest<T> extends HttpRequest<T> {

	private RequestBody mRequestBody;

	@Override
	public Request prepareRequest() {

		// prepare request
		Request.Builder builder = new Request.Builder();

		// set the api url
		builder.url(mRequestUrl);

		// add any headers
		for(Map.Entry<String, String> entry : mHeaders.entrySet()){
			// Each name in the TreeMap has a single value, so each header is sent once.
			builder.header(entry.getKey(), entry.getValue());
		}

		// add body request
		builder.post(mRequestBody);

		return builder.build();
	}

	/**
	 * Set Request Body
	 * @param requestBody Request Body
	 */
	public void setBody(RequestBody requestBody) {
		mRequestBody = requestBody;
	}
	
}
