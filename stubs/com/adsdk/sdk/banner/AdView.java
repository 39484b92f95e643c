/*
 * Stand-in for the MobFox SDK banner view (com.adsdk.sdk.banner; no registry serves the SDK).
 * The banner requests its ad by itself once it has a listener; no ad service is reachable, so it
 * stays empty and reports noAdFound(), posted to the main thread.
 */
package com.adsdk.sdk.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsdk.sdk.AdListener;

public class AdView extends FrameLayout {

    public AdView(Context context, String requestUrl, String publisherId, boolean includeLocation,
                  boolean animation) {
        super(context);
    }

    public void setAdspaceHeight(int height) {
    }

    public void setAdspaceStrict(boolean strict) {
    }

    public void setAdListener(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.noAdFound();
                }
            }
        });
    }
}
