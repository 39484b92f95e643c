/*
 * Stand-in for the Google Play services availability check (play-services-base; the services app
 * can't be had here). The maps and places stand-ins are always there, so it answers SUCCESS.
 * ConnectionResult comes from the served play-services-basement.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
