/*
 * Reads the whole response body as text and maps it with Gson onto the class given at
 * construction. If mapping fails and setHttpRequest was called first, it builds a RequestPayload
 * from the request's URL, headers, params and the raw text, and logs it to Crashlytics when one of
 * two debug settings allows. The failure is then rethrown: an IllegalStateException becomes a
 * generic message and any Error is wrapped in an Exception. The body stream is closed in every
 * case.
 */
package io.casper.android.net.parser;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.squareup.okhttp.ResponseBody;

import io.casper.android.exception.DebugException;
import io.casper.android.manager.DebugSettingsManager;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.SafeJsonObject;
import io.casper.android.net.RequestPayload;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class JsonResponseParser<T> implements ResponseParser<T> {

    private static final String TAG = "JsonResponseParser";

    private HttpRequest mHttpRequest;

    private Context mContext;

    private Class<T> mTClass;

    private DebugSettingsManager mDebugSettingsManager;

    private Gson mGson = new Gson();

    public JsonResponseParser(Context context, Class<T> tClass) {
        mContext = context;
        mTClass = tClass;

        // Debug settings are only consulted when mapping fails.
        mDebugSettingsManager = new DebugSettingsManager(mContext);
    }

    public void setHttpRequest(HttpRequest httpRequest) {
        mHttpRequest = httpRequest;
    }

    @Override

    public T parse(ResponseBody body) throws Exception {

        T parsedResponse = null;

        InputStream responseStream = body.byteStream();
        try {
            String streamAsString = IOUtils.toString(responseStream);
            try {
                parsedResponse = mGson.fromJson(streamAsString, mTClass);
            } catch (Throwable e) {
                SafeJsonObject allExceptionsSettings = mDebugSettingsManager.getDebugSetting("reportAllJsonParserExceptions");
                SafeJsonObject loginExceptionsSettings = mDebugSettingsManager.getDebugSetting("reportJsonParserExceptionsForSnapchatLogin");

                if (mHttpRequest != null) {

                    RequestPayload requestPayload = new RequestPayload();
                    requestPayload.setUrl(mHttpRequest.getUrl());
                    requestPayload.setData(streamAsString);
                    requestPayload.setHeaders(mHttpRequest.mHeaders);
                    requestPayload.setParams(mHttpRequest.mParams);

                    String encode = requestPayload.encode();

                    boolean reportAll = allExceptionsSettings.getBoolean("enabled");
                    boolean reportLogin = loginExceptionsSettings.getBoolean("enabled");
                    String loginUrl = loginExceptionsSettings.getString("url");

                    // Reports when reporting of all parser exceptions is enabled, or when login
                    // reporting is enabled and the request URL exactly equals the configured url.
                    if (reportAll ||
                            (reportLogin &&
                                    loginUrl.equals(mHttpRequest.getUrl()))
                            ) {
                        Crashlytics.logException(new DebugException(encode, e));
                    }
                }

                // An IllegalStateException is replaced by a plain message and its cause is
                // dropped; any other throwable is rethrown as it is.
                if (e instanceof IllegalStateException) {
                    throw new Exception("Server responded with unexpected data!");
                } else {
                    throw e;
                }
            }
        } catch (Error e) {
            throw new Exception(e);
        } finally {
            IOUtils.closeQuietly(responseStream);
        }

        return parsedResponse;
    }

}
