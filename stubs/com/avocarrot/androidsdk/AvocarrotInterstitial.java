/*
 * Stand-in for the Avocarrot SDK interstitial (no registry serves the SDK). No ad service is
 * reachable: loading reports onAdError(NO_FILL), posted to the main thread, and nothing is shown.
 */
package com.avocarrot.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AvocarrotInterstitial {

    private AvocarrotInterstitialListener mListener;

    public AvocarrotInterstitial(Activity activity, String apiKey, String placementKey) {
    }

    public void setSandbox(boolean sandbox) {
    }

    public void setListener(AvocarrotInterstitialListener listener) {
        mListener = listener;
    }

    public void loadAndShowAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }
}
