/*
 * Combines an "enabled" flag with nested "attestation" and "auth" objects. The flag defaults to
 * false when missing. Either nested object may still be null when the flag is true, because
 * nothing here checks the flag and the objects together.
 */
package io.casper.android.config.security;

import com.google.gson.annotations.SerializedName;

public class SecurityConfiguration {

    @SerializedName("enabled")
    private boolean enabled;

    @SerializedName("attestation")
    private ApkDigests attestationConfiguration;

    @SerializedName("auth")
    private SignatureConfiguration authConfiguration;

    public boolean getEnabled() {
        return enabled;
    }

    public ApkDigests getAttestationConfiguration() {
        return attestationConfiguration;
    }

    public SignatureConfiguration getAuthConfiguration() {
        return authConfiguration;
    }

}
