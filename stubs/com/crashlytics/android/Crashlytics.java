/*
 * Stand-in for the Crashlytics crash reporting kit (no registry serves it). There is no crash
 * service to send to: reports and keys go to the device log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }

    public static void setUserIdentifier(String identifier) {
        Log.d(TAG, "user=" + identifier);
    }

    public static void setString(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }
}
