/*
 * Stand-in for the Google Mobile Ads SDK class of the same name (no registry serves the SDK).
 * Ads are not served here: a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
