/*
 * Stand-in for the Supersonic SDK configuration (no registry serves the SDK). The stand-in
 * offerwall credits nothing, so the callback mode changes nothing.
 */
package com.supersonic.adapters.supersonicads;

public final class SupersonicConfig {

    private static final SupersonicConfig sConfig = new SupersonicConfig();

    private SupersonicConfig() {
    }

    public static SupersonicConfig getConfigObj() {
        return sConfig;
    }

    public void setClientSideCallbacks(boolean clientSideCallbacks) {
    }
}
