/*
 * Stand-in for the RevMob SDK banner view (no registry serves the SDK): an empty view, since no ad
 * is ever received.
 */
package com.revmob.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class RevMobBanner extends FrameLayout {

    public RevMobBanner(Context context) {
        super(context);
    }
}
