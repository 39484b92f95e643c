/*
 * Stand-in for the Fabric kit loader (no registry serves it). The only kit, the Crashlytics
 * stand-in, needs no start, so this only logs which kits were handed in.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Returns nothing, while Fabric.with returns the Fabric instance.
     */
    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.d("Fabric", "kit " + kit.getClass().getName());
        }
    }
}
