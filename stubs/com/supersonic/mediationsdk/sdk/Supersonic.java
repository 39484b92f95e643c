/*
 * Stand-in for the Supersonic mediation SDK agent (no registry serves the SDK).
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {

    void setOfferwallListener(OfferwallListener listener);

    void initOfferwall(Activity activity, String appKey, String userId);

    void showOfferwall();
}
