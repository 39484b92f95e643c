package com.jalvizo.imoji.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalvizo.imoji.sdk.networking.responses.BasicResponse;
import com.jalvizo.imoji.sdk.networking.responses.GetAuthTokenResponse;
import com.jalvizo.imoji.sdk.networking.responses.ImojiCategoriesResponse;
import com.jalvizo.imoji.sdk.networking.responses.ImojiSearchResponse;
import com.squareup.okhttp.Credentials;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.casper.android.log.DebugLog;
import io.casper.android.manager.RoutingPreferences;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Client of the Imoji sticker API, served under "/imoji" of the app's API server (the routing
 * setting RoutingPreferences.getApiServerUrl()). init keeps the client id and secret; each call
 * first gets an access token with them (kept until it expires, then refreshed) and hands its
 * result to the {@link Callback} on the UI thread, a failure as a {@link Status} string.
 */
public class ImojiApi {

    private static final String TAG = "ImojiApi";
    private static final String PREFERENCES_NAME = "imoji_sdk";

    /**
     * One client for all instances, so every instance shares its connection pool.
     */
    private static final OkHttpClient sHttpClient = new OkHttpClient();
    /**
     * One worker thread runs every call in turn, so two calls never fetch or refresh a token at
     * the same time. As a daemon it does not keep the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final Gson mGson = new Gson();

    /**
     * Private; instances come from with().
     */
    private ImojiApi(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the client credentials; new ones drop the token got with the old ones.
     */
    public static void init(Context context, String clientId, String clientSecret) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // TextUtils.equals treats two nulls as equal. Unchanged credentials keep the stored token
        // instead of forcing a new one.
        if (TextUtils.equals(clientId, preferences.getString(PrefKeys.CLIENT_ID_PROPERTY, null))
                && TextUtils.equals(clientSecret, preferences.getString(PrefKeys.CLIENT_SECRET_PROPERTY, null))) {
            return;
        }
        preferences.edit()
                .putString(PrefKeys.CLIENT_ID_PROPERTY, clientId)
                .putString(PrefKeys.CLIENT_SECRET_PROPERTY, clientSecret)
                .remove(PrefKeys.TOKEN_PROPERTY)
                .remove(PrefKeys.REFRESH_PROPERTY)
                .remove(PrefKeys.EXPIRATION_PROPERTY)
                .apply();
    }

    public static ImojiApi with(Context context) {
        // The application context is kept because the queued tasks hold this instance and may
        // outlive a calling activity.
        return new ImojiApi(context.getApplicationContext());
    }

    /**
     * The callback gets a List of {@link ImojiCategory}.
     */
    public void getImojiCategories(Callback callback) {
        call("/categories", new LinkedHashMap<String, String>(), ImojiCategoriesResponse.class, callback);
    }

    /**
     * The callback gets a List of {@link Imoji}: at most numResults of the matches, from offset on.
     */
    public void search(String query, int offset, int numResults, Callback callback) {
        // Insertion order is kept, so the query parameters appear in the URL in this order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("query", query);
        params.put("offset", String.valueOf(offset));
        params.put("numResults", String.valueOf(numResults));
        call("/search", params, ImojiSearchResponse.class, callback);
    }

    private void call(final String path, final Map<String, String> params,
                      final Class<? extends BasicResponse<?>> type, final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String outcome;
                try {
                    // getAccessToken may block on its own token requests; it runs here, off the UI
                    // thread. addQueryParameter encodes the values.
                    HttpUrl.Builder url = HttpUrl.parse(getBaseUrl() + path).newBuilder()
                            .addQueryParameter("access_token", getAccessToken());
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        url.addQueryParameter(param.getKey(), param.getValue());
                    }
                    BasicResponse<?> answer = read(new Request.Builder().url(url.build()).build(), type);
                    if (answer != null && answer.isSuccess()) {
                        deliver(callback, true, answer.getPayload());
                        return;
                    }
                    // The server's own status string is passed on as the failure. A non-2xx answer
                    // parses to null and becomes FAILED.
                    outcome = answer == null || answer.status == null ? Status.FAILED : answer.status;
                } catch (SocketTimeoutException e) {
                    // SocketTimeoutException is an IOException, so its catch must stay ahead of
                    // the IOException one.
                    outcome = Status.TIMEOUT_FAILURE;
                } catch (IOException e) {
                    outcome = Status.NETWORK_ERROR;
                } catch (Exception e) {
                    // Catches the IllegalStateException from getAccessToken (no credentials, or
                    // authorization refused) and any parse error.
                    outcome = Status.FAILED;
                }
                DebugLog.debug(TAG, "Imoji call " + path + " failed: " + outcome);
                deliver(callback, false, outcome);
            }
        });
    }

    private String getBaseUrl() {
        return new RoutingPreferences(mContext).getApiServerUrl() + "/imoji";
    }

    /**
     * @return a valid access token: the stored one, a refreshed one, or a new one.
     */
    private String getAccessToken() throws IOException {
        String token = mPreferences.getString(PrefKeys.TOKEN_PROPERTY, null);
        // A token with no stored expiration reads as 0, meaning expired.
        if (token != null && mPreferences.getLong(PrefKeys.EXPIRATION_PROPERTY, 0) > System.currentTimeMillis()) {
            return token;
        }
        String clientId = mPreferences.getString(PrefKeys.CLIENT_ID_PROPERTY, null);
        String clientSecret = mPreferences.getString(PrefKeys.CLIENT_SECRET_PROPERTY, null);
        if (clientId == null || clientSecret == null) {
            throw new IllegalStateException("No Imoji client credentials");
        }
        String refreshToken = mPreferences.getString(PrefKeys.REFRESH_PROPERTY, null);
        GetAuthTokenResponse auth = null;
        // Tries the refresh token first and falls back to client_credentials only when the refresh
        // is refused. An IOException during the refresh propagates and gets no fallback.
        if (refreshToken != null) {
            auth = requestToken(clientId, clientSecret, new FormEncodingBuilder()
                    .add("grant_type", "refresh_token").add("refresh_token", refreshToken));
        }
        if (auth == null) {
            auth = requestToken(clientId, clientSecret, new FormEncodingBuilder().add("grant_type", "client_credentials"));
        }
        if (auth == null) {
            throw new IllegalStateException("Imoji authorization refused");
        }
        // expires_in is in seconds. For example, 3600 stores now + 3,600,000 ms. A null
        // refresh_token removes the stored one, because SharedPreferences treats putString with
        // null as remove.
        mPreferences.edit()
                .putString(PrefKeys.TOKEN_PROPERTY, auth.access_token)
                .putString(PrefKeys.REFRESH_PROPERTY, auth.refresh_token)
                .putLong(PrefKeys.EXPIRATION_PROPERTY, System.currentTimeMillis() + auth.expires_in * 1000L)
                .apply();
        return auth.access_token;
    }

    private GetAuthTokenResponse requestToken(String clientId, String clientSecret, FormEncodingBuilder form)
            throws IOException {
        Request request = new Request.Builder().url(getBaseUrl() + "/oauth/token")
                .header("Authorization", Credentials.basic(clientId, clientSecret))
                .post(form.build()).build();
        GetAuthTokenResponse auth = read(request, GetAuthTokenResponse.class);
        // A 2xx answer without SUCCESS or without a token counts as refused.
        return auth != null && auth.isSuccess() && auth.access_token != null ? auth : null;
    }

    /**
     * @return the parsed answer, or null for an answer that is not 2xx. A 401 drops the stored
     * token, so the next call gets a new one.
     */
    private <R> R read(Request request, Class<R> type) throws IOException {
        Response response = sHttpClient.newCall(request).execute();
        try {
            // This applies to any request, including the token request itself. The refresh token
            // is kept, so the next call tries a refresh first.
            if (response.code() == 401) {
                mPreferences.edit().remove(PrefKeys.TOKEN_PROPERTY).remove(PrefKeys.EXPIRATION_PROPERTY).apply();
            }
            if (!response.isSuccessful()) {
                return null;
            }
            // Gson returns null for an empty body, which callers treat as a failure.
            return mGson.fromJson(response.body().charStream(), type);
        } finally {
            // Closing releases the connection on every path, including non-2xx answers and parse
            // errors.
            response.body().close();
        }
    }

    private static void deliver(final Callback callback, final boolean success, final Object result) {
        // Posting to the main looper puts both outcomes on the UI thread, whatever thread made the
        // call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            }
        });
    }
}
