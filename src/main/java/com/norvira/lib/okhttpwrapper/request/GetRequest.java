package com.norvira.lib.okhttpwrapper.request;

import com.squareup.okhttp.Request;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GetRequest<T> extends HttpRequest<T> {

	/**
	 * This is a HashMap, so the order of pairs in the query string is unspecified.
	 */
	public HashMap<String, String> mParams = new HashMap<String, String>();
	
	@Override
	public Request prepareRequest() {
		
		// prepare request
		Request.Builder builder = new Request.Builder();
		
		// generate query string
		String queryString = generateQueryString(mParams);
		
		// set the api url
		builder.url(mRequestUrl + queryString);
		
		// add any headers
		for(Map.Entry<String, String> entry : mHeaders.entrySet()){
			builder.header(entry.getKey(), entry.getValue());
		}
		
		// send request as GET
		builder.get();
		
		// return built request
		return builder.build();
	}

	/**
	 * Converts Map into Query String
	 * @param map Map containing [KEY]=[VALUE]
	 * @return Query String
	 */
	private String generateQueryString(Map<String, String> map) {
		StringBuilder builder = new StringBuilder();
		// An empty map yields "", so the URL is sent unchanged.
		if (map.size() > 0) {
			builder.append("?");
		}
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A null key or value throws inside encode, and that pair is left out.
			try {
				String key = URLEncoder.encode(entry.getKey(), "UTF-8");
				String value = URLEncoder.encode(entry.getValue(), "UTF-8");
				builder.append(key);
				builder.append("=");
				builder.append(value);
				// Example: {q: "a b"} builds "?q=a+b&", which is trimmed to "?q=a+b".
				builder.append("&");
			} catch (Exception ignored) {

			}
		}
		// remove the trailing "&"
		String queryString = builder.toString();
		if (queryString.endsWith("&")) {
			queryString = queryString.substring(0, queryString.length() - 1);
		}
		return queryString;
	}

	public void clearParams() {
		mParams.clear();
	}

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	public void removeParam(String key) {
		mParams.remove(key);
	}

}
