/*
 * Stand-in for the Supersonic mediation SDK factory (no registry serves the SDK). The offerwall
 * service can't be had: initialising reports onOfferwallInitFail and showing reports
 * onOfferwallShowFail, both posted to the main thread. It never credits anything.
 */
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.supersonic.mediationsdk.logger.SupersonicError;

public final class SupersonicFactory {

    private static Supersonic sInstance;

    private SupersonicFactory() {
    }

    public static synchronized Supersonic getInstance() {
        if (sInstance == null) {
            sInstance = new StandInAgent();
        }
        return sInstance;
    }

    private static final class StandInAgent implements Supersonic {

        private OfferwallListener mListener;

        @Override
        public void setOfferwallListener(OfferwallListener listener) {
            mListener = listener;
        }

        @Override
        public void initOfferwall(Activity activity, String appKey, String userId) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onOfferwallInitFail(new SupersonicError("Offerwall not available"));
                    }
                }
            });
        }

        @Override
        public void showOfferwall() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onOfferwallShowFail(new SupersonicError("Offerwall not available"));
                    }
                }
            });
        }
    }
}
