/*
 * Stand-in for the StartApp SDK entry point (no registry serves the SDK). There is no ad service
 * to register with, so initialising does nothing.
 */
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String accountId, String appId, boolean returnAds) {
    }
}
