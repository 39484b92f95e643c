/*
 * Stand-in for the Google Mobile Ads SDK banner view (no registry serves the SDK). No ad service
 * is reachable: the view stays empty and every load reports "no fill" (error code 3) to the
 * listener, posted to the main thread as a real network answer would arrive.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    /** The error code the SDK uses for "no ad to show". */
    static final int ERROR_NO_FILL = 3;

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
