/*
 * Stand-in for the RevMob SDK listener (no registry serves the SDK). Callers extend it and call
 * super, so every callback has an empty body.
 */
package com.revmob;

public class RevMobAdsListener {

    public void onRevMobAdReceived() {
    }

    public void onRevMobAdNotReceived(String message) {
    }
}
