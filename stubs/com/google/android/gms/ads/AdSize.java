/*
 * Stand-in for the Google Mobile Ads SDK class of the same name (no registry serves the SDK).
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** A banner as wide as its parent. */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
