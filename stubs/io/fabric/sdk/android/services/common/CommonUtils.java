/*
 * Stand-in for the Fabric device checks (no registry serves them): plain checks of the build
 * properties and of the usual places of an su binary.
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public final class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmulator(Context context) {
        return "sdk".equals(Build.PRODUCT)
                || "google_sdk".equals(Build.PRODUCT)
                || (Build.FINGERPRINT != null && Build.FINGERPRINT.startsWith("generic"))
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static boolean isRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }
}
