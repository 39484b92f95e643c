/*
 * Stand-in for the MobFox SDK interstitial manager (com.adsdk.sdk; no registry serves the SDK).
 * No ad service is reachable: every request reports noAdFound(), posted to the main thread, and
 * nothing is ever shown.
 */
package com.adsdk.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdManager {

    private AdListener mListener;

    public AdManager(Context context, String requestUrl, String publisherId, boolean includeLocation) {
    }

    public void setListener(AdListener listener) {
        mListener = listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.noAdFound();
                }
            }
        });
    }

    /** Nothing was loaded, so there is nothing to show. */
    public void showAd() {
    }
}
