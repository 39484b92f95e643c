/*
 * Stand-in for the RevMob SDK entry point (no registry serves the SDK). No ad service is
 * reachable: banners stay empty, fullscreens never show, and each request reports
 * onRevMobAdNotReceived, posted to the main thread.
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.fullscreen.RevMobFullscreen;

public class RevMob {

    private RevMob() {
    }

    /**
     * The media id is ignored here, unlike the RevMob SDK, which identifies the app by it.
     */
    public static RevMob start(Activity activity, String mediaId) {
        return new RevMob();
    }

    public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
        reportNoAd(listener);
        return new RevMobBanner(activity);
    }

    public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
        reportNoAd(listener);
        return new RevMobFullscreen();
    }

    private static void reportNoAd(final RevMobAdsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRevMobAdNotReceived("No ad available");
                }
            }
        });
    }
}
