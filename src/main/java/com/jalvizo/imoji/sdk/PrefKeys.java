package com.jalvizo.imoji.sdk;

/*
    string extensions for commonly used string values when persisting credentials
 */
interface PrefKeys {
    /**
     * These strings are the stored key names, so changing any value leaves credentials saved under
     * the old key unread.
     */
    public static final String CLIENT_ID_PROPERTY = "c";
    public static final String CLIENT_SECRET_PROPERTY = "s";
    public static final String TOKEN_PROPERTY = "t";
    public static final String REFRESH_PROPERTY = "r";
    public static final String EXPIRATION_PROPERTY = "e";
    public static final String EXTERNAL_TOKEN = "external_token";
    public static final String EXTERNAL_GRANT_STATUS = "external_grant_status";
}
