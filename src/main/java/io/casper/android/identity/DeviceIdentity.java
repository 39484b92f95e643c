/*
 * Wraps a Context to return device identifiers. getGsfId passes that context to GoogleUtil, while
 * getDeviceId creates a new DeviceIdentifier on each call and does not use the context.
 */
package io.casper.android.identity;

import android.content.Context;

import io.casper.android.device.DeviceIdentifier;
import io.casper.android.util.GoogleUtil;

public class DeviceIdentity {

    private Context mContext;

    public DeviceIdentity(Context context) {
        mContext = context;
    }

    public String getGsfId() {
        return GoogleUtil.getGsfId(mContext);
    }

    public String getDeviceId() {
        return new DeviceIdentifier().getDeviceId();
    }
}
