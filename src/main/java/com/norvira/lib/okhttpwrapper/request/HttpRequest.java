package com.norvira.lib.okhttpwrapper.request;

import com.norvira.lib.okhttpwrapper.handler.UIResponseHandler;
import com.norvira.lib.okhttpwrapper.response.ResponseStatus;
import com.norvira.lib.okhttpwrapper.response.callback.ResponseCallback;
import com.norvira.lib.okhttpwrapper.response.parser.ResponseParser;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Base class for requests. Subclasses build the Request, and this class runs it and delivers the
 * parsed result or the failure to the callback on the main thread.
 */
public abstract class HttpRequest<T> {

	private Call mCall;
	public String mRequestUrl;
	/**
	 * A TreeMap keeps one value per header name and sends the headers in sorted name order.
	 */
	public TreeMap<String, String> mHeaders = new TreeMap<String, String>();
	public OkHttpClient mOkHttpClient;
	public ResponseParser<T> mResponseParser;
	public ResponseCallback<T> mResponseCallback;
	
	private Callback mCallback = new Callback() {
		
		@Override
		public void onResponse(Response response) throws IOException {
			ResponseStatus responseStatus = new ResponseStatus(response.code(), response.message());
			UIResponseHandler<T> uiResponseHandler = new UIResponseHandler<T>(mResponseCallback);
			// A parser must be set before executeAsync. Otherwise this throws on the network
			// thread, and the callback never hears about the response.
			if(mResponseParser == null) {
				throw new NullPointerException("HttpRequest ResponseParser not Set!");
			}
			try {
				// Every status code reaches the parser, so only a parse exception, not the code,
				// turns a response into a failure.
				T currentResponseData = mResponseParser.parse(response.body());
				response.body().close(); // don't forget to close response body
				uiResponseHandler.onSuccess(responseStatus, currentResponseData);
			} catch(Exception exception) {
				response.body().close();

				// 401, 403 and 500 errors keep the original status
				if(
					responseStatus.getCode() != 401
					&&
					responseStatus.getCode() != 403
					&&
					responseStatus.getCode() != 500
				) {
					// any other error reports the exception message
					String errorMessage = "Unknown Error";
					if(exception.getMessage() != null && !exception.getMessage().isEmpty()) {
						errorMessage = exception.getMessage();
					}
					// The code is kept. For example, a 200 whose body fails to parse reports 200
					// with the exception text.
					responseStatus = new ResponseStatus(responseStatus.getCode(), errorMessage);
				}

				// respond with failure
				uiResponseHandler.onFailure(responseStatus);
				
				exception.printStackTrace();
				
			}
		}
		
		@Override
		public void onFailure(Request request, IOException exception) {
			
			// this callback is called on a background thread
			// we need to go back to the UI Thread before calling callback methods
			UIResponseHandler<T> uiResponseHandler = new UIResponseHandler<T>(mResponseCallback);
			
			// no internet connection
			if(exception instanceof UnknownHostException) {
				uiResponseHandler.onFailure(ResponseStatus.HTTP_CONNECTION_ERROR);
				return;
			}
			
			// connection timed out
			if(exception instanceof SocketTimeoutException) {
				uiResponseHandler.onFailure(ResponseStatus.HTTP_CONNECTION_ERROR);
				return;
			}
			
			// unknown error
			if(exception != null && exception.getMessage() != null && !exception.getMessage().isEmpty()) {
				// Code 0 marks a failure with no HTTP response. The message is the exception text,
				// a newline, then the exception class.
				uiResponseHandler.onFailure(new ResponseStatus(0, exception.getMessage() + '\n' + exception.getClass()));
			} else {
				uiResponseHandler.onFailure(ResponseStatus.HTTP_CONNECTION_ERROR);
			}

		}
	};
	
	/**
	 * HTTP Request
	 * @param okHttpClient OkHttpClient
	 */
	public HttpRequest(OkHttpClient okHttpClient) {
		// The given client is changed in place, so this timeout and retry setting apply to every
		// request sharing it.
		mOkHttpClient = okHttpClient;
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS); // 10s connect timeout
		mOkHttpClient.setRetryOnConnectionFailure(true); // retry on connection failure
	}
	
	/**
	 * HTTP Request
	 */
	public HttpRequest() {
		// Each request made this way gets its own fresh client.
		this(new OkHttpClient());
	}

	/**
	 * Executes Request Asynchronously
	 */
	public void executeAsync() {
		
		// execute the request
		mCall = mOkHttpClient.newCall(prepareRequest());
		// enqueue returns at once, and results arrive later through mCallback. A Call runs only
		// once, so each executeAsync builds a new one.
		mCall.enqueue(mCallback);
	}

	/**
	 * Set Request URL
	 * @param requestUrl Request URL
	 */
	public void setRequestUrl(String requestUrl) {
		mRequestUrl = requestUrl;
	}

	/**
	 * Prepare Request
	 * @return Prepared Request
	 */
	public abstract Request prepareRequest();

	/**
	 * Set ResponseCallback
	 * @param responseCallback Response Callback
	 */
	public void setCallback(ResponseCallback responseCallback) {
		mResponseCallback = responseCallback;
	}

	/**
	 * Set ResponseParser
	 * @param responseParser Response Parser
	 */
	public void setResponseParser(ResponseParser responseParser) {
		mResponseParser = responseParser;
	}

	public void clearHeaders() {
		mHeaders.clear();
	}

	public void addHeader(String key, String value) {
		mHeaders.put(key, value);
	}

	public void removeHeader(String key) {
		mHeaders.remove(key);
	}

}
