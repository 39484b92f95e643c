package io.casper.android.util;

import android.content.Context;

/**
 * Tells through which channel the app was installed.
 */
public class ChannelUtil {

    /**
     * Returns the package name of the store that installed the app, or null when it was installed
     * some other way (for example side-loaded).
     */
    public static String getChannel(Context context) {
        try {
            return context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            return null;
        }
    }
}
