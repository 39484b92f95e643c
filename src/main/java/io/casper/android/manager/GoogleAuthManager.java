package io.casper.android.manager;

import android.content.Context;
import android.text.TextUtils;

import io.casper.android.config.security.SecurityConfiguration;
import io.casper.android.config.security.SignatureConfiguration;
import io.casper.android.update.prefs.PreferenceStore;

/**
 * Keeps the Google sign-in credentials, the token with its expiry, and the sign-in settings of
 * {@link SecurityConfiguration} / {@link SignatureConfiguration}.
 */
public class GoogleAuthManager extends PreferenceStore {

    private static final String PREFERENCE_GOOGLE_AUTH_ENABLED          = "pref_google_auth_enabled";
    private static final String PREFERENCE_GOOGLE_AUTH_REFRESH_ON_LAUNCH = "pref_google_auth_refresh_on_launch";
    private static final String PREFERENCE_GOOGLE_AUTH_VALID_MILLIS     = "pref_google_auth_valid_millis";
    private static final String PREFERENCE_GOOGLE_AUTH_EMAIL            = "pref_google_auth_email";
    private static final String PREFERENCE_GOOGLE_AUTH_PASSWORD         = "pref_google_auth_password";
    private static final String PREFERENCE_GOOGLE_AUTH_TOKEN            = "pref_google_auth_token";
    private static final String PREFERENCE_GOOGLE_AUTH_TOKEN_EXPIRES    = "pref_google_auth_token_expires";

    /**
     * How long a token is reused until a config says otherwise: one hour.
     */
    private static final long DEFAULT_TOKEN_VALID_MILLIS = 3600000L;

    /**
     * Each instance reads and writes the same stored keys, so a new GoogleAuthManager sees what
     * another one stored.
     */
    public GoogleAuthManager(Context context) {
        super(context);
    }

    public void applySecurityConfig(SecurityConfiguration config) {
        // Without an auth part, the refresh and validity settings keep the values a previous
        // config stored.
        setBoolean(PREFERENCE_GOOGLE_AUTH_ENABLED, config.getEnabled());
        SignatureConfiguration auth = config.getAuthConfiguration();
        if (auth != null) {
            setBoolean(PREFERENCE_GOOGLE_AUTH_REFRESH_ON_LAUNCH, auth.getRefreshOnLaunch());
            setLong(PREFERENCE_GOOGLE_AUTH_VALID_MILLIS, auth.getValidMillis());
        }
    }

    /**
     * @return true when the login needs a Google sign-in.
     */
    public boolean isEnabled() {
        // Off until a config turns it on.
        return getBoolean(PREFERENCE_GOOGLE_AUTH_ENABLED, false);
    }

    public boolean isRefreshOnLaunch() {
        return getBoolean(PREFERENCE_GOOGLE_AUTH_REFRESH_ON_LAUNCH, false);
    }

    public long getTokenValidMillis() {
        // One hour until a config with an auth part has stored a value.
        return getLong(PREFERENCE_GOOGLE_AUTH_VALID_MILLIS, DEFAULT_TOKEN_VALID_MILLIS);
    }

    public boolean hasCredentials() {
        // TextUtils.isEmpty treats null and "" alike, so an empty email or password counts as no
        // credentials.
        return !TextUtils.isEmpty(getEmail()) && !TextUtils.isEmpty(getPassword());
    }

    public String getEmail() {
        return getString(PREFERENCE_GOOGLE_AUTH_EMAIL, null);
    }

    public void setEmail(String email) {
        setString(PREFERENCE_GOOGLE_AUTH_EMAIL, email);
    }

    public String getPassword() {
        return getString(PREFERENCE_GOOGLE_AUTH_PASSWORD, null);
    }

    public void setPassword(String password) {
        setString(PREFERENCE_GOOGLE_AUTH_PASSWORD, password);
    }

    public String getToken() {
        return getString(PREFERENCE_GOOGLE_AUTH_TOKEN, null);
    }

    public void setToken(String token) {
        setString(PREFERENCE_GOOGLE_AUTH_TOKEN, token);
    }

    public long getTokenExpires() {
        // 0 is what is read when no expiry was ever stored, and what clearToken writes.
        return getLong(PREFERENCE_GOOGLE_AUTH_TOKEN_EXPIRES, 0);
    }

    public void setTokenExpires(long tokenExpires) {
        setLong(PREFERENCE_GOOGLE_AUTH_TOKEN_EXPIRES, tokenExpires);
    }

    /**
     * Forgets the token, so the next sign-in fetches a new one; the credentials stay.
     */
    public void clearToken() {
        setToken(null);
        // 0 is written rather than left, so the cleared state reads the same as never having had a
        // token.
        setTokenExpires(0);
    }

}
