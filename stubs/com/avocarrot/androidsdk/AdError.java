/*
 * Stand-in for the Avocarrot SDK error type (no registry serves the SDK).
 */
package com.avocarrot.androidsdk;

public enum AdError {
    NO_FILL
}
