/*
 * Stand-in for the Google Mobile Ads SDK class of the same name (no registry serves the SDK).
 * Callers extend it and call super, so every callback has an empty body.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
