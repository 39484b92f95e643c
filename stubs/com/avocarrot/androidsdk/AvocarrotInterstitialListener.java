/*
 * Stand-in for the Avocarrot SDK interstitial listener (no registry serves the SDK). Callers
 * extend it and call super, so every callback has an empty body.
 */
package com.avocarrot.androidsdk;

public class AvocarrotInterstitialListener {

    public void onAdDisplayed() {
    }

    public void onAdError(AdError error) {
    }
}
