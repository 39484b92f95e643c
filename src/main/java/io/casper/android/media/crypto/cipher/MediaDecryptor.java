package io.casper.android.media.crypto.cipher;

import android.util.Base64;

import io.casper.android.log.DebugLog;

import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts downloaded media with the AES key and iv (Base64 strings) that the media's JSON carries.
 */
public class MediaDecryptor {

    private static final String TAG = "MediaDecryptor";

    /**
     * Wraps the stream in an AES/CBC cipher; returns null when the key or iv cannot be used.
     */
    public static CipherInputStream decrypt(InputStream inputStream, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A key or iv that is not Base64, or not a length AES accepts, throws here and ends in
            // the catch below.
            cipher.init(Cipher.DECRYPT_MODE,
                    new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
            // Closing the returned stream also closes inputStream.
            return new CipherInputStream(inputStream, cipher);
        } catch (Exception e) {
            DebugLog.errorWithMessage(TAG, "Creating the media cipher failed", e);
            // Callers must handle null; a bad padding shows only while reading, not here.
            return null;
        }
    }
}
