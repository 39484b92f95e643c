/*
 * Holds two digest strings, "apk_digest" and "apk_certificate_digest", read from the "attestation"
 * key of SecurityConfiguration. Both stay null when absent.
 */
package io.casper.android.config.security;

import com.google.gson.annotations.SerializedName;

public class ApkDigests {

    @SerializedName("apk_digest")
    private String apkDigest;

    @SerializedName("apk_certificate_digest")
    private String apkCertificateDigest;

    public String getApkDigest() {
        return apkDigest;
    }

    public String getApkCertificateDigest() {
        return apkCertificateDigest;
    }

}
