/*
 * Stand-in for the StartApp SDK native ad (no registry serves the SDK). The stand-in loader never
 * receives one, so nothing implements it here.
 */
package com.startapp.android.publish.nativead;

import android.content.Context;

public interface NativeAdDetails {

    String getTitle();

    String getImageUrl();

    void sendClick(Context context);

    void sendImpression(Context context);
}
