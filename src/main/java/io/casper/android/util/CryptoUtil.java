package io.casper.android.util;

import io.casper.android.log.DebugLog;

import java.security.MessageDigest;

/**
 * Hashing helpers.
 */
public class CryptoUtil {

    private static final String TAG = "CryptoUtil";

    /**
     * Returns the SHA-256 digest of the data, or null when the digest is not available.
     */
    public static byte[] getSHA256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "SHA-256 failed", e);
            return null;
        }
    }
}
