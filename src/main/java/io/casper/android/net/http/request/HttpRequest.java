package io.casper.android.net.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.norvira.lib.okhttpwrapper.request.BodyRequest;
import com.norvira.lib.okhttpwrapper.request.GetRequest;
import com.norvira.lib.okhttpwrapper.request.PostRequest;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.casper.android.api.config.AppConfig;
import io.casper.android.api.config.RequestEndpoint;
import io.casper.android.api.config.ZeltaConfig;
import io.casper.android.auth.ios.model.settings.EndpointConfig;
import io.casper.android.cache.table.ZeltaTable;
import io.casper.android.log.DebugLog;
import io.casper.android.manager.RoutingPreferences;
import io.casper.android.manager.SnapchatManager;
import io.casper.android.model.Account;
import io.casper.android.net.RequestPayload;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.error.NetworkException;
import io.casper.android.net.parser.JsonResponseParser;
import io.casper.android.net.parser.ResponseParser;

/**
 * Base of the app's requests. The okhttp Request is prepared by the norvira GET, POST or body
 * request; every HTTP answer reaches onSuccess with the raw Response and only a 2xx body is parsed.
 * Requests to the messaging service also carry the configured endpoint's headers and params and,
 * when zelta is enabled, the signature the zelta server hands out for them.
 */
public abstract class HttpRequest<T> extends PostRequest<T> {

    private static final String TAG = "HttpRequest";

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Context mContext;

    /**
     * The path given to getMessagingUrl; null for the app's own requests.
     */
    private String mMessagingEndpoint;

    public HttpRequest(Context context) {
        mContext = context;
    }

    /**
     * @return the full URL
     */
    public abstract String getUrl();

    protected abstract ResponseParser<T> getResponseParser();

    protected String getMethod() {
        return "POST";
    }

    /**
     * @return a body sent as is, or null to send mParams (and the files)
     */
    protected RequestBody getRequestBody() {
        return null;
    }

    protected String getApiUrl(String path) {
        return new RoutingPreferences(mContext).getApiServerUrl() + path;
    }

    protected String getMessagingUrl(String path) {
        mMessagingEndpoint = path;
        AppConfig appConfig = new SnapchatManager(mContext).getAppConfig();
        if (appConfig == null || appConfig.getRequests() == null || appConfig.getRequests().getServer() == null) {
            throw new IllegalStateException("No messaging server configured");
        }
        return appConfig.getRequests().getServer() + path;
    }

    /**
     * Without an active account nothing is added, and the service refuses the request.
     */
    protected void addAccount(Account account) {
        if (account == null) {
            return;
        }
        addParam("username", account.getUsername());
        addParam("auth_token", account.getAuthToken());
    }

    public void execute() {
        executeAsync(null);
    }

    public void executeAsync(final ResponseCallback<T> callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Request request;
                try {
                    request = buildRequest();
                } catch (Exception e) {
                    deliverFailure(callback, null, e);
                    return;
                }
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        deliverFailure(callback, null, e);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        T data;
                        try {
                            data = readBody(response);
                        } catch (Exception e) {
                            deliverFailure(callback, response, e);
                            return;
                        }
                        deliverSuccess(callback, response, data);
                    }
                });
            }
        });
    }

    /**
     * @return the parsed body of a 2xx answer
     * @throws NetworkException for any other answer
     */
    public T executeSync() throws Exception {
        Response response = mOkHttpClient.newCall(buildRequest()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new NetworkException(response, new Exception("HTTP " + response.code() + " " + response.message()));
        }
        return readBody(response);
    }

    @Override
    public Request prepareRequest() {
        if ("GET".equals(getMethod())) {
            GetRequest<T> getRequest = new GetRequest<T>();
            getRequest.setRequestUrl(mRequestUrl);
            getRequest.mHeaders.putAll(mHeaders);
            getRequest.mParams.putAll(mParams);
            return getRequest.prepareRequest();
        }
        RequestBody requestBody = getRequestBody();
        if (requestBody != null) {
            BodyRequest<T> bodyRequest = new BodyRequest<T>();
            bodyRequest.setRequestUrl(mRequestUrl);
            bodyRequest.mHeaders.putAll(mHeaders);
            bodyRequest.setBody(requestBody);
            return bodyRequest.prepareRequest();
        }
        return super.prepareRequest();
    }

    private Request buildRequest() throws Exception {
        setRequestUrl(getUrl());
        if (mMessagingEndpoint != null) {
            AppConfig appConfig = new SnapchatManager(mContext).getAppConfig();
            Map<String, RequestEndpoint> endpoints = appConfig.getRequests().getRequestEndpoints();
            RequestEndpoint endpoint = endpoints == null ? null : endpoints.get(mMessagingEndpoint);
            if (endpoint != null) {
                putAll(endpoint.getHeaders(), endpoint.getParams());
            }
            ZeltaConfig zelta = appConfig.getZelta();
            if (zelta != null && zelta.isEnabled()) {
                EndpointConfig endpointConfig = getSignature(zelta.getServer());
                putAll(endpointConfig.getHeaders(), endpointConfig.getParams());
            }
        }
        return prepareRequest();
    }

    private void putAll(Map<String, String> headers, Map<String, String> params) {
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        if (params != null) {
            mParams.putAll(params);
        }
    }

    /**
     * The zelta signature of this endpoint for this user, from the cache while it is valid, else
     * fetched from the zelta server with the encoded request and cached.
     */
    private EndpointConfig getSignature(String server) throws Exception {
        String username = mParams.containsKey("username") ? mParams.get("username") : "";
        ZeltaTable zeltaTable = ZeltaTable.getInstance();
        EndpointConfig endpointConfig = zeltaTable.findEndpoint(username, mMessagingEndpoint);
        if (endpointConfig != null && endpointConfig.getCacheUntilTimestamp() > System.currentTimeMillis()) {
            return endpointConfig;
        }

        RequestPayload requestPayload = new RequestPayload();
        requestPayload.setUrl(mRequestUrl);
        requestPayload.setHeaders(mHeaders);
        requestPayload.setParams(mParams);
        Request request = new Request.Builder().url(server)
                .post(new FormEncodingBuilder().add("payload", requestPayload.encode()).build()).build();
        Response response = mOkHttpClient.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new NetworkException(response, new Exception("Signing failed with HTTP " + response.code()));
        }

        Gson gson = new Gson();
        JsonObject json = gson.fromJson(response.body().string(), JsonObject.class);
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        endpointConfig = new EndpointConfig();
        endpointConfig.setEndpoint(mMessagingEndpoint);
        endpointConfig.setUsername(username);
        endpointConfig.setCacheMillis(json.has("cache_millis") ? json.get("cache_millis").getAsLong() : 0);
        endpointConfig.setHeaders(json.has("headers") ? (Map<String, String>) gson.fromJson(json.get("headers"), mapType) : null);
        endpointConfig.setParams(json.has("params") ? (Map<String, String>) gson.fromJson(json.get("params"), mapType) : null);

        zeltaTable.deleteEndpoint(mMessagingEndpoint);
        zeltaTable.insert(endpointConfig);
        DebugLog.debugFormat(TAG, "Signed endpoint %s", mMessagingEndpoint);
        return endpointConfig;
    }

    private T readBody(Response response) throws Exception {
        try {
            if (!response.isSuccessful()) {
                return null;
            }
            ResponseParser<T> responseParser = getResponseParser();
            if (responseParser instanceof JsonResponseParser) {
                ((JsonResponseParser) responseParser).setHttpRequest(this);
            }
            return responseParser.parse(response.body());
        } finally {
            response.body().close();
        }
    }

    private void deliverSuccess(final ResponseCallback<T> callback, final Response response, final T data) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response, data);
                }
            });
        }
    }

    private void deliverFailure(final ResponseCallback<T> callback, final Response response, final Throwable t) {
        DebugLog.debug(TAG, "Request failed: " + t);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(response, t);
                }
            });
        }
    }

}
