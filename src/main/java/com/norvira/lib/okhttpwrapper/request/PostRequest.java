package com.norvira.lib.okhttpwrapper.request;

import com.norvira.lib.okhttpwrapper.part.FilePart;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.util.Map;
import java.util.TreeMap;

/**
 * Sends mParams as a urlencoded form, or as multipart form-data once any file has been added.
 */
public class PostRequest<T> extends HttpRequest<T> {

	@Override
	public Request prepareRequest() {

		// prepare request
		Request.Builder builder = new Request.Builder();

		// set the api url
		builder.url(mRequestUrl);

		// add any headers
		for(Map.Entry<String, String> entry : mHeaders.entrySet()) {
			builder.header(entry.getKey(), entry.getValue());
		}

		// A single file switches the whole body to multipart, and the params then go as text/plain
		// parts.
		if(mFiles.size() > 0) {

			// create multipart form request body
			MultipartBuilder multipartBuilder = new MultipartBuilder();
			multipartBuilder.type(MultipartBuilder.FORM);

			// add all simple post parameters to request body
			for(Map.Entry<String, String> entry : mParams.entrySet()) {
				// Pairs with a null value are left out, as in the urlencoded body.
				if(entry.getValue() == null) {
					continue;
				}
				String contentDispositionHeader = "form-data; name=\"" + entry.getKey() + "\"";
				multipartBuilder.addPart(Headers.of("Content-Disposition", contentDispositionHeader), RequestBody.create(MediaType.parse("text/plain"), entry.getValue()));
			}

			// add all files that wish to be uploaded
			for(Map.Entry<String, FilePart> entry : mFiles.entrySet()) {
				FilePart filePart = entry.getValue();
				// The filename sent is the map key, not the file's own name. For example, key
				// "image" sends filename="image".
				String contentDispositionHeader = "form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getKey() + "\"";
				multipartBuilder.addPart(Headers.of("Content-Disposition", contentDispositionHeader), RequestBody.create(MediaType.parse(filePart.getMime()), filePart.getFile()));
			}

			// add body to the post request
			builder.post(multipartBuilder.build());

		} else {

			// create basic url form encoded request body
			FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
			for(Map.Entry<String, String> entry : mParams.entrySet()) {
				// Pairs with a null key or value are left out of the urlencoded body.
				if(entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				formEncodingBuilder.add(entry.getKey(), entry.getValue());
			}

			// add body to the post request
			builder.post(formEncodingBuilder.build());

		}

		return builder.build();
	}

	/**
	 * TreeMaps send fields and parts in sorted key order, and adding an existing key replaces its
	 * value.
	 */
	public TreeMap<String, String> mParams = new TreeMap<String, String>();
	public TreeMap<String, FilePart> mFiles = new TreeMap<String, FilePart>();

	public void clearParams() {
		mParams.clear();
	}

	public void clearFiles() {
		mFiles.clear();
	}

	public void removeParam(String key) {
		mParams.remove(key);
	}

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	public void addFile(String key, FilePart filePart) {
		mFiles.put(key, filePart);
	}

}
