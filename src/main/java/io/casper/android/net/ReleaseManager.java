package io.casper.android.net;

/**
 * Holds the release flag that DebugLog reads once, when its class loads.
 */
public class ReleaseManager {
    private static final String TAG = "ReleaseManager";

    public static void init() {

    }

    /**
     * Always true, which turns every DebugLog call off.
     */
    public static boolean isRelease() {
        return true;
    }
}
