/*
 * Stand-in for the StartApp SDK load listener (no registry serves the SDK).
 */
package com.startapp.android.publish;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
