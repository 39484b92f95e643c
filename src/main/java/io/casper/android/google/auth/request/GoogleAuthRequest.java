package io.casper.android.google.auth.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import io.casper.android.google.auth.exception.GoogleAuthException;
import io.casper.android.net.callback.ResponseCallback;
import io.casper.android.net.http.request.HttpRequest;
import io.casper.android.net.parser.ResponseParser;

/**
 * Signs in to Google with an email and password and gives the auth token. The service answers
 * {"token": ...} or {"error": "BadAuthentication" | "WebLoginRequired"}; an error or a non-2xx
 * answer fails with a {@link GoogleAuthException}.
 */
public class GoogleAuthRequest extends HttpRequest<String> {

    private static final String PATH = "/google/auth";

    public GoogleAuthRequest(Context context, String email, String password) {
        super(context);
        // The credentials go as request parameters to the app's own API path, not to Google
        // directly.
        mParams.put("email", email);
        mParams.put("password", password);
    }

    @Override
    public String getUrl() {
        return getApiUrl(PATH);
    }

    @Override
    protected ResponseParser<String> getResponseParser() {
        return new ResponseParser<String>() {
            @Override
            public String parse(ResponseBody body) throws Exception {
                // A body that is not a JSON object throws IllegalStateException before either key
                // is checked.
                JsonObject json = new JsonParser().parse(body.string()).getAsJsonObject();
                if (json.has("token")) {
                    return json.get("token").getAsString();
                }
                // An answer with neither "token" nor "error" becomes an UNKNOWN error.
                throw GoogleAuthException.fromError(json.has("error") ? json.get("error").getAsString() : null);
            }
        };
    }

    @Override
    public void executeAsync(final ResponseCallback<String> callback) {
        super.executeAsync(new ResponseCallback<String>() {
            @Override
            public void onSuccess(Response response, String token) {
                // A null token also becomes an UNKNOWN failure, so the caller's onSuccess never
                // gets null.
                if (token != null) {
                    callback.onSuccess(response, token);
                } else {
                    // Calls this wrapper's own onFailure, which passes the failure on to the
                    // caller.
                    onFailure(response, GoogleAuthException.fromError(null));
                }
            }

            @Override
            public void onFailure(Response response, Throwable t) {
                callback.onFailure(response, t);
            }
        });
    }
}
