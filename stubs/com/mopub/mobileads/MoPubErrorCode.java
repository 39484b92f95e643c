/*
 * Stand-in for the MoPub SDK error codes (no registry serves the SDK).
 */
package com.mopub.mobileads;

/**
 * Only NO_FILL is defined here, while the MoPub SDK's enum has many more error codes.
 */
public enum MoPubErrorCode {
    NO_FILL
}
