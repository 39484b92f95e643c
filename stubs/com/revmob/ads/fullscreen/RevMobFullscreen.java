/*
 * Stand-in for the RevMob SDK fullscreen ad (no registry serves the SDK). No ad is ever received,
 * so there is nothing to show.
 */
package com.revmob.ads.fullscreen;

public class RevMobFullscreen {

    public void show() {
    }
}
