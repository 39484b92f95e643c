/*
 * Stand-in for the MoPub SDK interstitial (no registry serves the SDK). No ad service is
 * reachable: load() reports onInterstitialFailed(NO_FILL), posted to the main thread unless the
 * interstitial was destroyed first; it is never ready and never shown.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity mActivity;
    private InterstitialAdListener mListener;
    private boolean mDestroyed;

    /**
     * The ad unit id is ignored here, unlike the MoPub SDK, which requests ads for it.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mActivity = activity;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** Never ready, so there is nothing to show. */
    public void show() {
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
    }
}
