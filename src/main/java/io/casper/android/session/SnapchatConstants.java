package io.casper.android.session;

/**
 * Constants of the messaging client.
 */
public class SnapchatConstants {

    /**
     * App version sent in the chat connect message until the config supplies one.
     */
    public static String APP_VERSION = "1.0";
}
