/*
 * Stand-in for the MobFox SDK ad handle (com.adsdk.sdk; no registry serves the SDK).
 */
package com.adsdk.sdk;

public class Ad {
}
